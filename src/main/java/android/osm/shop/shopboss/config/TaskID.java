package android.osm.shop.shopboss.config;

//任务ID配置
public class TaskID
{
}
