/*
 * Ad frequency checks built on timestamp strings in the form "yyyy-MM-dd HH:mm:ss" and limits
 * stored as strings. The hour and day checks return the current time once their window has passed,
 * "true" when the count is over the limit, and "false" otherwise. resolveTimeLimit returns "true"
 * inside the interval and the current time after it. Each method builds its own SimpleDateFormat.
 * A parse failure is printed and leaves the time difference at 0.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * Only the exact string "1" counts as enabled; values such as "true" or " 1" do not.
     */
    public Boolean isEnabled(String value) {
        if (value.equals("1")) {
            return true;
        } else {
            //不拉取或不展示广告
            return false;
        }
    }

    public String checkHourLimit(String time,int displayCount,String value){
        // The result has three possible values: "false", "true", or a timestamp meaning the hour
        // window has started again.
        String result = "false";
        if (value.equals("0")){
            //限制展示的条数为0条
            return "false";
        }
        //获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        // Formatting the current time and parsing it back drops the milliseconds, so both times
        // have one-second precision.
        String nowDate = sdf.format(curDate);
        long diff = 0 ;
        long hours = 0;
        Date startDate = null;
        Date nowTime = null;
        try {
            startDate = sdf.parse(time);
            nowTime = sdf.parse(nowDate);
            diff = nowTime.getTime() - startDate.getTime();
            // Integer division rounds down: 119 minutes gives 1 hour, and 59 minutes gives 0.
            hours = diff / (1000 * 60 * 60);
        } catch (ParseException e) {
            // If the time string is bad, hours stays 0 and the count check below still runs.
            e.printStackTrace();
        }
        // The time window is checked before the count: after an hour the current time is returned
        // even when displayCount is over the limit.
        if (hours >= 1){
            //相差满1小时，返回当前时间
            return nowDate;
        }
        // The comparison is strictly greater: with limit "3", a count of 3 gives "false" and 4
        // gives "true". value must parse as an int.
        if (displayCount>Integer.parseInt(value)){
            //展示条数大于限制条数
            result = "true";
            return result;
        }
        return result;
    }

    /**
     * True while the app has been installed no longer than enableSeconds. If the package lookup
     * fails, the later parse fails, diff stays 0 and the result is true.
     */
    public Boolean isInstalledWithin(Context context,String enableSeconds) {
        String installTimeStr = "";
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = pi.firstInstallTime;
            Date startDate = new Date(firstInstallTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            installTimeStr = sdf.format(startDate);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取当前时间
        Date curDate = new Date(System.currentTimeMillis());
        String nowDate = sdf.format(curDate);
        Date startDate = null;
        Date nowTime = null;
        long diff = 0;
        try {
            startDate = sdf.parse(installTimeStr);
            nowTime = sdf.parse(nowDate);
            diff = nowTime.getTime() - startDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: enableSeconds "3600" allows up to 3,600,000 ms, so an install 30 minutes ago
        // (1,800,000 ms) gives true. Multiplying by 1000L does the math in long, so large second
        // counts do not overflow.
        if (diff <= (Integer.parseInt(enableSeconds))*1000L) {
            //安装时长未超过限制秒数
            return true;
        } else {
            //安装时长已超过限制秒数
            return false;
        }
    }

    /**
     * currentTime comes from the caller rather than the clock, and both times are parsed with the
     * same pattern.
     */
    public String resolveTimeLimit(String currentTime,String time,String frequencySecond){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diffms = 0 ;
        Date nowTime = null;
        Date startDate = null;

        try {
            startDate = sdf.parse(time);
            nowTime = sdf.parse(currentTime);
            diffms = nowTime.getTime() - startDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: with frequencySecond "60", times 30 s apart give "true" and times 90 s apart
        // return currentTime. A parse failure leaves diffms at 0, which gives "true" for any
        // positive interval.
        if (diffms < (Integer.parseInt(frequencySecond))*1000L){
            return "true";
        }else {
            return currentTime;
        }
    }

    public String checkDayLimit(String time,int displayCount,String value){
        String result = "false";
        if (value.equals("0")){
            //限制展示的条数为0条
            return "false";
        }
        //获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String nowDate = sdf.format(curDate);
        long diff = 0 ;
        long days = 0;
        Date startDate = null;
        Date nowTime = null;
        try {
            startDate = sdf.parse(time);
            nowTime = sdf.parse(nowDate);
            diff = nowTime.getTime() - startDate.getTime();
            // Rounded down to whole days: 47 hours counts as 1 day and 23 hours as 0.
            days = diff / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // As in the hour check, once a full day has passed the current time is returned before the
        // count is compared.
        if (days >=1){
            //相差满1天，返回当前时间
            return nowDate;
        }
        if (displayCount>Integer.parseInt(value)){
            //展示条数大于限制条数
            return "true";
        }
        return result;
    }

}
