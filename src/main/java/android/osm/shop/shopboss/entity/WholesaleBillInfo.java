/*
 * Holds one wholesale bill's id, amount, status and purchase time. Two getters turn the amount and
 * the time into display strings, and the rest simply store and return the fields.
 */
package android.osm.shop.shopboss.entity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WholesaleBillInfo
{
    private String wbiID;
    private double wbiMoney;
    private int wbiStatu;
    private Date wbiBuyTime;

    /**
     * Leaves the id and time null and the numbers at 0 until the setters run.
     */
    public WholesaleBillInfo()
    {

    }

    public WholesaleBillInfo(String wbiID, double wbiMoney, int wbiStatu, Date wbiBuyTime)
    {
        this.wbiID = wbiID;
        this.wbiMoney = wbiMoney;
        this.wbiStatu = wbiStatu;
        this.wbiBuyTime = wbiBuyTime;
    }

    public String getWbiID()
    {
        return wbiID;
    }

    public void setWbiID(String wbiID)
    {
        this.wbiID = wbiID;
    }

    public double getWbiMoney()
    {
        return wbiMoney;
    }

    public String getWbiMoneyFormat()
    {
        // The pattern drops decimals and rounds half-even, so 12.5 gives 12, 13.5 gives 14 and 0
        // gives 0.
        DecimalFormat df = new DecimalFormat("##0");
        return df.format(this.wbiMoney);
    }

    public void setWbiMoney(double wbiMoney)
    {
        this.wbiMoney = wbiMoney;
    }

    public int getWbiStatu()
    {
        return wbiStatu;
    }

    public void setWbiStatu(int wbiStatu)
    {
        this.wbiStatu = wbiStatu;
    }

    public Date getWbiBuyTime()
    {
        return wbiBuyTime;
    }

    public String getWbiBuyTimeFormat()
    {
        // A new formatter is built on each call. It uses the 24-hour HH field and the device's
        // default time zone, so 2:05 pm prints as 14:05:00.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(this.wbiBuyTime);
    }

    public void setWbiBuyTime(Date wbiBuyTime)
    {
        this.wbiBuyTime = wbiBuyTime;
    }
}
