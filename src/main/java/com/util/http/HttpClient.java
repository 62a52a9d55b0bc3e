/*
 * An empty class that declares no fields or methods.
 */
package com.util.http;

public class HttpClient {
}
