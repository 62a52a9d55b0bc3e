package android.osm.shop.shopboss.entity;

/**
 * 发货商品(发货界面的行数据)
 */
public class Commodity
{
}
