/*
 * Declares an empty class with no fields or methods.
 */
package android.osm.shop.shopboss.http;

public class HttpCommonMZL {}
