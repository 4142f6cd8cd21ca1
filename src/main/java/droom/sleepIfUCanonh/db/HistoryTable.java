package droom.sleepIfUCanonh.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class HistoryTable {

	public HistoryTable(){
		super();
	}

	/**
	 * 새 기록 추가
	 * 
	 * @param context
	 * @param record 저장할 데이터
	 * @return DB에 저장된 id
	 */
	public static int insertRecord(Context context, HistoryRecord record){
		ContentValues values = toContentValues(record);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = resolver.insert(HistoryRecord.HistoryColumns.contentUri, values);    // values 에 담겨있는 alarm을 DB에 저장
        // The id comes from the last segment of the returned row URI and is written back into the
        // passed object.
        record.id = (int) ContentUris.parseId(uri);                                        // DB에 저장되는 id 셋팅
        return record.id;
	}

	 /**
	  * 테이블 clear
	  * @param context
	  */
	 public static void deleteAll(Context context)
	 {
		 ContentResolver resolver = context.getContentResolver();
		 String URL = "" + HistoryRecord.HistoryColumns.contentUri;
		 final Uri uri = Uri.parse(URL);
		 String WHERE = "";
		 // The empty selection goes to the provider with the table URI, which is meant to remove
		 // every history row.
		 resolver.delete(uri, WHERE, null);	 
	 }

	/**
	 * query all rows and return in cursor
	 *
	 * @param contentResolver
	 * @return wakedate 오름차순 커서
	 */
	public static Cursor queryAll(ContentResolver contentResolver)
	{
		// wakedate is stored as yyyy.MM.dd text, so ascending text order is chronological.
		return contentResolver.query(
				HistoryRecord.HistoryColumns.contentUri, HistoryRecord.HistoryColumns.projection,
				null, null, "wakedate ASC");
	}

	private static ContentValues toContentValues(HistoryRecord record)
	{
		// _id is left out, so the provider assigns it on insert. On update, the row is chosen by
		// the URI.
		ContentValues values = new ContentValues(12);		// 데이터 컬럼 개수
		// alarm 요소를 ContentValues 타입의 values 로 변환
		values.put("sleephour", record.sleepHour);								// int형, 취침 - 시
		values.put("sleepminutes", record.sleepMinutes);						// int형, 취침 - 분
		values.put("wakehour", record.wakeHour);								// int형, 기상 - 시
		values.put("wakeminutes", record.wakeMinutes);							// int형, 기상 - 분
		values.put("wakedate", record.wakeDate);								// String형, 기상 일자
		values.put("delaytime", record.delayTime);								// int형
		values.put("label", record.label);										// String형
		values.put("weathertype", record.weatherType);							// int형, 날씨타입
		values.put("turnoffmode", record.turnOffMode);							// int형, turn off 모드
		values.put("turnoffvalue", record.turnOffValue);						// String형, turn off 설정값
		values.put("videolist", record.videoList);								// String형
		values.put("padding", record.padding);									// additional space for set-up later
		return values;
	}


}
