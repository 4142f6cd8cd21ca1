/*
 * Holds one row of the history table: sleep and wake time, wake date, delay, label, weather and
 * turn-off settings. A record is built either from a cursor read in projection order or with
 * defaults for a new entry, and HistoryTable turns it back into column values; identity rests on
 * id alone.
 */
package droom.sleepIfUCanonh.db;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoryRecord {
	public int id;
	public int sleepHour;
	public int sleepMinutes;
	public int wakeHour;
	public int wakeMinutes;
	public String wakeDate;
	public int delayTime;
	public String label;
	public int weatherType;
	public int turnOffMode;
	public String turnOffValue;
	public String videoList;
	public String padding;
	
    /**
     * The column order in projection is the index order the HistoryRecord(Cursor) constructor reads. Both
     * must change together.
     */
    public static class HistoryColumns implements BaseColumns {

        /**
         * HistoryTable uses this URI for insert, delete-all and query, so all history access goes
         * through this one path.
         */
        public static final Uri contentUri = 
        	Uri.parse("content://droom.sleepIfUCanonh/history");

      //history 테이블 컬럼 담고있는 string 배열
        static final String[] projection = new String[]
        {
            "_id",
            "sleephour",
            "sleepminutes",
            "wakehour",
            "wakeminutes",
            "wakedate",
            "delaytime",
            "label",
            "weathertype",
            "turnoffmode",
            "turnoffvalue",
            "videolist",
            "padding"
        };
    }
    
    // projection 순서대로 커서에서 column 별 데이터를 읽음
    public HistoryRecord(Cursor c) {
        id = c.getInt(0);
        sleepHour = c.getInt(1);
        sleepMinutes = c.getInt(2);
        wakeHour = c.getInt(3);
        wakeMinutes = c.getInt(4);
        wakeDate = c.getString(5);
        delayTime = c.getInt(6);
        label = c.getString(7);
        weatherType = c.getInt(8);
        turnOffMode = c.getInt(9);
        turnOffValue = c.getString(10);
        videoList = c.getString(11);
        padding = c.getString(12);
    }
    //디폴트 값: 기상 시각과 날짜는 현재 시각
     public HistoryRecord() {
        // -1 cannot be a real hour or minute, so it marks a sleep time that was never filled in;
        // weatherType uses the same -1 value.
        sleepHour = -1;
        sleepMinutes = -1;
        Calendar date = Calendar.getInstance();
		date.setTimeInMillis(System.currentTimeMillis());
        wakeHour = date.get(Calendar.HOUR_OF_DAY);
        wakeMinutes = date.get(Calendar.MINUTE);
        date.setTime(new Date(System.currentTimeMillis()));
        // The yyyy.MM.dd pattern is zero-padded with the year first, so HistoryTable's "wakedate
        // ASC" string sort comes out in date order.
        wakeDate = new SimpleDateFormat("yyyy.MM.dd").format(date.getTime());
        delayTime = 0;
       
         weatherType = -1;
    
    }

    
    /**
     * Returning id keeps hashing consistent with equals; until insertRecord assigns an id, every
     * default-built record has id 0 and counts as equal.
     */
    @Override
    public int hashCode() {
        return id;
    }

    
    @Override
    public boolean equals(Object o) {
         boolean result = false;
        // A null or any other type fails instanceof and gives false.
        if (o instanceof HistoryRecord) {
        	HistoryRecord that = (HistoryRecord) o;
            result = this.id == that.id;
        }
        return result;
    }
}
