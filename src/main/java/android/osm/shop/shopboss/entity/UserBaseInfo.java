/*
 * Plain holder for a user's id, signature, nickname, picture and token.
 */
package android.osm.shop.shopboss.entity;

public class UserBaseInfo
{
	public int user_id = 0;
	public String signature = "";
	public String nick_name = "";
	public String user_pic = "";//用户图片
	public String token = "";//用户token
}
