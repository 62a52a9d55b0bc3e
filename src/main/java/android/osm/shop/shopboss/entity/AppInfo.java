/*
 * Holds a version name and version code, filled by Util from the installed package or from an APK
 * file.
 */
package android.osm.shop.shopboss.entity;

/**
 * 应用版本信息(已安装的本应用或下载的安装包)
 */
public class AppInfo
{
	private String versionName;
	private int versionCode;

	public String getVersionName()
	{
		return versionName;
	}

	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	public int getVersionCode()
	{
		return versionCode;
	}

	public void setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
	}
}
