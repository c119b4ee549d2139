/*
 * Keeps the app's local data in one SQLite database reached through a single shared
 * DatabaseManager: key/value settings in dzh_table, news read marks pruned to 300 per type,
 * watchlist rows in self_stock, push messages in several tables trimmed by one row per insert once
 * they reach 100, and offline holdings, entrusts and deals. Nearly every method reuses the shared
 * database and cursor fields, so calls must not run concurrently. The push and watchlist list
 * readers finish with closeDatabase, which acts only on the thread that first called getInstance.
 * Most writers and the dzh_table readers leave the connection open. DatabaseHelper creates the
 * schema and brings older files up to version 7.
 */
package com.android.dazhihui.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.push.ActivityTracker.MessageItem;
import com.android.dazhihui.push.ActivityTracker.PublicMessage;
import com.android.dazhihui.push.ActivityTracker.ExtraMessage;
import com.android.dazhihui.push.ActivityTracker.StockMessage;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapital;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineDeal;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DatabaseManager
{
	/**
	 * Thread that made the first getInstance call. closeDatabase closes anything only when called
	 * from this thread, and getInstance logs a warning for calls from any other thread.
	 */
	private static Thread	mainThread;
	/**
	 * Created lazily under getInstance's class lock and never replaced, so every caller shares the
	 * same helper, connection field and cursor field.
	 */
	private static DatabaseManager	instance;
	/**
	 * Cursor of the query in progress, shared by most methods; isNewsRead uses its own local
	 * cursor instead. Readers set it back to null after closing it, so a later closeDatabase does
	 * not close it a second time.
	 */
	private Cursor cursor = null;
	/**
	 * Last connection obtained from dbHelper, overwritten on every call and closed by
	 * closeDatabase and markNewsRead. SQLiteOpenHelper hands out its cached connection, so closing
	 * it here closes the object other methods were given. The next call to the helper reopens it.
	 */
	private SQLiteDatabase database;
	/**
	 * Opens, creates and upgrades the database file; every connection used by this class comes
	 * from it.
	 */
	private DatabaseHelper dbHelper;
	private Context context;

	/**
	 * Private, so instances come only from getInstance, which passes the application context. The
	 * helper is built here, but the file is not opened until the first getWritableDb or
	 * getReadableDb call.
	 */
	private DatabaseManager(Context context)
	{
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * 单实例DatabaseManager（只在主线程使用）
	 */
	public static synchronized DatabaseManager getInstance()
	{
		// The first caller fixes both the instance and mainThread; later calls from any thread get
		// the same object.
		if(instance == null)
		{
			mainThread = Thread.currentThread();
			instance = new DatabaseManager(DzhApplication.getInstance().getApplicationContext());
		}
		// A call from another thread is only logged. Both branches return the same shared
		// instance, so the check never blocks use from other threads.
		if(mainThread != Thread.currentThread())
		{
			Log.w("gq", "Not in the main thread");
			return instance;
		}
		return instance;
	}

	/**
	 * 修改自选股数据
	 * 
	 * @param stock
	 */
	public void updateSelfStock(SelfStock stock)
	{
		database = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("name", stock.getName());
		values.put("type", stock.getType());
		values.put("decf_len", stock.getDecLen());
		values.put("close_price", stock.getClosePrice());
		values.put("latest_price", stock.getLatestPrice());
		// isLoan goes into the INTEGER loan column; getSelfStocks reads column 7 back and treats
		// any non-zero value as true.
		values.put("loan", stock.isLoan());
		values.put("bulletin", stock.getBulletin());

		values.put("trade_volumn", stock.getTradeVolumn());
		values.put("trade_numbers", stock.getTradeNumbers());
		// ping_top drives the ascending sort in getSelfStocks for self type "0". It is read back
		// from column 12 as a boolean, so only zero versus non-zero survives a round trip.
		values.put("ping_top", stock.getPingTop());
		String[] args =
		{ stock.getCode(), String.valueOf(stock.getSelfType()) };
		// Rows are matched by code and self type, so only the stock's own list is overwritten.
		// self_type itself is not written. When no row matches, nothing is inserted.
		database.update("self_stock", values, "code = ? and self_type = ?", args);
	}

	/**
	 * 修改offlinecapital
	 * 
	 * @param offlineCapital
	 */
	public void updateOfflineCapital(OfflineCapital offlineCapital)
	{
		// Rows are found by quanshang_name and code. quanshang_name is not in the values, so it
		// never changes, and code is rewritten with the value it was matched on. Nothing is
		// inserted when no row matches, so insertOfflineCapital must have run first.
		database = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("name", offlineCapital.getName());
		values.put("code", offlineCapital.getCode());
		values.put("cost", offlineCapital.getCost());
		values.put("amount", offlineCapital.getAmount());
		values.put("available_amount", offlineCapital.getAvailableAmount());
		values.put("type", offlineCapital.getType());
		values.put("profitorloss", offlineCapital.getProfitOrLoss());
		values.put("profitorloss_deviation", offlineCapital.getProfitOrLossDeviation());

		String[] args =
		{ offlineCapital.getQuanshangName(),offlineCapital.getCode() };
		database.update("offline_capital", values, "quanshang_name = ? and code = ? ", args);
	}

	/**
	 * 返回自选股缓存列表
	 * 
	 * @return 自选股缓存列表
	 */
	public Vector<SelfStock> getSelfStocks(String selfType)
	{
		// Reads one watchlist (one self_type) and rebuilds SelfStock objects by column position.
		// The column order in the self_stock create statement, name at 1 through ping_top at 12,
		// must therefore match the constructor arguments.
		database = getReadableDb();
		// Only the list with self type "0" has a defined order, by ping_top ascending. Other lists
		// come back in whatever order SQLite returns without ORDER BY.
		String orderBy = String.valueOf(0).equals(selfType) ? "ping_top ASC" : null;
		// The text selfType is compared with the INTEGER self_type column. SQLite applies numeric
		// affinity to the bound value, so "0" matches rows stored as 0.
		String[] args =
		{ selfType };
		Vector<SelfStock> stocks = new Vector<SelfStock>();
		try
		{
			cursor = database.query("self_stock", null, "self_type = ?", args, null, null, orderBy, null);
			if(cursor != null)
			{
				for(boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
				{
					// Columns 7 (loan) and 12 (ping_top) become booleans: 0 is false and any other
					// value is true.
					SelfStock stock = new SelfStock(cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7) == 0 ? false : true, cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getInt(12) == 0 ? false : true);
					// Adding at index 0 reverses the cursor order. With ping_top values 0, 0, 1
					// read in ascending order, the vector ends as 1, 0, 0, so rows with a non-zero
					// ping_top come first.
					stocks.add(0, stock);
				}
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			// Runs even when the query throws. On a thread other than mainThread it only logs, and
			// the connection stays open.
			closeDatabase();
		}
		return stocks;
	}

	/**
	 * 保存全部推送信息到数据库
	 * 
	 * @param allmessageItem
	 */
	public void insertPushAll(MessageItem allmessageItem)
	{
		// Keeps push_all_table near 100 rows. Before inserting, it deletes the first row of an
		// unordered query when the count is 100 or more. Only one row is removed per call, so a
		// table at 100 rows is back at 100 after the insert. Without ORDER BY, the first row is
		// whatever SQLite yields first.
		database = this.getWritableDb();
		cursor = database.query("push_all_table", null, null, null, null, null, null, null);
		if(cursor != null && cursor.getCount() >= 100)
		{
			if(cursor.moveToFirst())
			{
				// Column 0 is the all_id primary key, so the delete removes exactly that one row.
				String allid = cursor.getString(0);
				String[] args =
				{ allid };
				database.delete("push_all_table", "all_id = ?", args);
			}
		}
		// The cursor is closed before the insert; the connection is left open for the caller or a
		// later closeDatabase.
		if(cursor != null)
		{
			cursor.close();
			cursor = null;
		}

		ContentValues allvalues = new ContentValues();
		// Column names must match the create statement exactly, including all_mesage_type and
		// all_mesage_son_type. all_message_id has no unique constraint, so a message saved twice
		// yields two rows.
		allvalues.put("all_message_id", allmessageItem.messageId);
		allvalues.put("all_mesage_type", allmessageItem.messageType);
		allvalues.put("all_mesage_son_type", allmessageItem.messageSonType);
		allvalues.put("all_res", allmessageItem.res);
		allvalues.put("all_ct", allmessageItem.ct);
		// pushTime goes into a TEXT column, so it is stored as its decimal text; getPushAllList
		// parses it back with Long.parseLong.
		allvalues.put("all_push_time", allmessageItem.pushTime);
		allvalues.put("all_des", allmessageItem.des);
		allvalues.put("all_exp", allmessageItem.exp);
		allvalues.put("all_isread", allmessageItem.isRead);
		allvalues.put("all_title", allmessageItem.title);
		database.insert("push_all_table", null, allvalues);

	}

	/**
	 * 更新全部推送表中某条消息的推送时间
	 */
	public void updatePushAllTime(MessageItem allmessageItem)
	{
		// Changes the push time of every push_all_table row carrying this message id. The id is
		// bound as text and converted by SQLite for the comparison with the INTEGER column.
		// Nothing is inserted when no row matches.
		database = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("all_push_time", allmessageItem.pushTime);
		String[] args =
		{ String.valueOf(allmessageItem.messageId) };
		database.update("push_all_table", values, "all_message_id = ?", args);
	}

	/**
	 * 修改push all 中的已读未读
	 * 
	 * @param message_id
	 */
	public void updatePushAllRead(int message_id, int read_flg)
	{
		// read_flg is written unchanged into all_isread. getPushAllList returns it as stored and
		// falls back to 1 only when the column cannot be read.
		database = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("all_isread", read_flg);
		String[] args =
		{ String.valueOf(message_id) };
		database.update("push_all_table", values, "all_message_id = ?", args);
	}

	/**
	 * 读取全部消息列表
	 * 
	 * @return 全部消息列表
	 */
	public List<MessageItem> getPushAllList()
	{
		// Lists every row of push_all_table, newest push time first. Columns 1 to 10 of the create
		// statement (all_message_id through all_title) are mapped by position. The list is empty
		// when the table is empty.
		database = getReadableDb();
		List<MessageItem> messageItems = new ArrayList<MessageItem>();
		try
		{
			// all_push_time is a TEXT column, so this DESC order is a string order. It matches
			// numeric order as long as the stored times have the same number of digits.
			String orderBy = "all_push_time DESC";
			cursor = database.query("push_all_table", null, null, null, null, null, orderBy);
			if(cursor != null)
			{
				for(boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
				{
					MessageItem item = new MessageItem();
					item.messageId = cursor.getInt(1);
					item.messageType = cursor.getInt(2);
					item.messageSonType = cursor.getInt(3);
					item.res = cursor.getString(4);
					item.ct = cursor.getString(5);
					// A null or non-numeric push time makes Long.parseLong throw out of the
					// method; the finally block still closes the cursor and the database.
					item.pushTime = Long.parseLong(cursor.getString(6));
					item.des = cursor.getString(7);
					item.exp = cursor.getString(8);
					// If column 9 cannot be read as an int, the message counts as read (1) instead
					// of ending the whole list.
					try
					{
						item.isRead = cursor.getInt(9);
					}
					catch(Exception e)
					{
						item.isRead = 1;
					}

					// Likewise, a failing read of column 10 gives an empty title rather than an
					// exception.
					try
					{
						item.title = cursor.getString(10);
					}
					catch(Exception e)
					{
						item.title = "";
					}
					messageItems.add(item);
				}
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			// Closes the shared connection after every read, on success or failure, when running
			// on mainThread.
			closeDatabase();
		}
		return messageItems;
	}

	/**
	 * 保存不同种类的推送（除了股票提醒以为的其他推送）
	 * 
	 * @param messageItem
	 */
	public void insertPushByType(MessageItem messageItem)
	{
        // Saves a push other than a stock alert into the table for its messageType. Types 11, 12,
        // 13 and 14 map to the investment secretary, trading assistant, new tips and system news
        // tables. The same mapping is repeated in updatePushReadByType and getPushByType, so a new
        // type has to be added to all three switches.
        database = this.getWritableDb();
        String table_name = "";
        switch ( messageItem.messageType ) {
        case 11:
            table_name = "push_investment_secretary_table";
            break;
        case 12:
            table_name = "push_trading_assistant_table";
            break;
        case 13:
            table_name = "push_new_tips_table";
            break;
        case 14:
            table_name = "push_system_news_table";
            break;
        default:
            break;
        }
        // Same trim as insertPushAll, but counted per table, so each of the four tables keeps its
        // own 100-row cap. Column 0 is the mesage_id primary key used by the delete.
        cursor = database.query(table_name, null, null, null, null, null, null, null);
        if ( (cursor != null) && (cursor.getCount() >= 100) ) {
            if ( cursor.moveToFirst() ) {
                String mesageid = cursor.getString( 0 );
                String[] args = { mesageid };
                database.delete( table_name, "mesage_id = ?", args );
            }
        }
        if ( cursor != null ) {
            cursor.close();
            cursor = null;
        }

        ContentValues allvalues = new ContentValues();
        // Column names mix the message_ and mesage_ prefixes; they must stay exactly as in the
        // create statements for these four tables.
        allvalues.put( "message_id", messageItem.messageId );
        allvalues.put( "message_type", messageItem.messageType );
        allvalues.put( "message_son_type", messageItem.messageSonType );
        allvalues.put( "mesage_res", messageItem.res );
        allvalues.put( "mesage_ct", messageItem.ct );
        allvalues.put( "mesage_push_time", messageItem.pushTime );
        allvalues.put( "mesage_des", messageItem.des );
        allvalues.put( "mesage_exp", messageItem.exp );
        allvalues.put( "mesage_isread", messageItem.isRead );
        allvalues.put( "mesage_title", messageItem.title );
        database.insert( table_name, null, allvalues );
	}

	 
	/**
	 * 修改不同种类的推送中的已读未读flg
	 * 
	 * @param messageItem
	 */
	public void updatePushReadByType(MessageItem messageItem)
	{
        // Sets mesage_isread on every row whose message_id matches, in the table chosen by the
        // same switch as insertPushByType. Nothing is inserted when no row matches.
        database = getWritableDb();
        String table_name = "";
        switch ( messageItem.messageType ) {
        case 11:
            table_name = "push_investment_secretary_table";
            break;
        case 12:
            table_name = "push_trading_assistant_table";
            break;
        case 13:
            table_name = "push_new_tips_table";
            break;
        case 14:
            table_name = "push_system_news_table";
            break;
        default:
            break;
        }
        ContentValues values = new ContentValues();
        values.put( "mesage_isread", messageItem.isRead );
        String[] args = { String.valueOf( messageItem.messageId ) };
        database.update( table_name, values, "message_id = ?", args );
	}

	/**
	 * 保存公共推送到数据库
	 * 
	 * @param aMessage
	 */
	public void insertPublicPush(PublicMessage aMessage)
	{
		// Trims push_public_table the same way as insertPushAll, deleting the first returned row
		// by public_id once 100 rows exist, and then inserts the message.
		database = this.getWritableDb();
		cursor = database.query("push_public_table", null, null, null, null, null, null, null);
		if(cursor != null && cursor.getCount() >= 100)
		{
			if(cursor.moveToFirst())
			{
				String alertid = cursor.getString(0);
				String[] args =
				{ alertid };
				database.delete("push_public_table", "public_id = ?", args);
			}
		}
		if(cursor != null)
		{
			cursor.close();
			cursor = null;
		}

		ContentValues alertvalues = new ContentValues();
		alertvalues.put("public_message_id", aMessage.messageId);
		alertvalues.put("public_name", aMessage.name);
		alertvalues.put("public_code", aMessage.code);
		alertvalues.put("public_type", aMessage.type);
		alertvalues.put("public_param", aMessage.param);
		// pubic_message is the column name in the create statement and the one getPublicPushList
		// reads at position 6, so it has to match both.
		alertvalues.put("pubic_message", aMessage.message);
		// Stored as text in the TEXT column public_push_time, which getPublicPushList sorts on and
		// parses back with Long.parseLong.
		alertvalues.put("public_push_time", aMessage.pushTime);

		database.insert("push_public_table", null, alertvalues);

	}

	/**
	 * 读取非股票提醒的某一个种类的推送列表，from和count都为0时读取全部
	 * 
	 * @param type
	 */
    public List<MessageItem> getPushByType( int type, int from, int count ) {
        // Lists one push type from its own table, newest first by the text column
        // mesage_push_time. Columns 1 to 10 map by position to the MessageItem fields.
        database = getReadableDb();
        String table_name = "";
        switch ( type ) {
        case 11:
            table_name = "push_investment_secretary_table";
            break;
        case 12:
            table_name = "push_trading_assistant_table";
            break;
        case 13:
            table_name = "push_new_tips_table";
            break;
        case 14:
            table_name = "push_system_news_table";
            break;
        default:
            break;
        }
        List<MessageItem> messageItems = new ArrayList<MessageItem>();
        try {
            String orderBy = "mesage_push_time DESC";
            if ( ( from == 0 ) && ( count == 0 ) ) {
                cursor = database.query( table_name, null, null, null, null, null, orderBy );
            }
            else {
                // A non-zero pair becomes SQLite's "offset,count" limit form. For example, from =
                // 20 and count = 10 skips the 20 newest rows and returns the next 10. from = 5
                // with count = 0 returns no rows, because only the pair (0, 0) means all rows.
                cursor = database.query( table_name, null, null, null, null, null, orderBy, from + "," + count );
            }

            if ( cursor != null ) {
                for ( boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext() ) {
                    MessageItem item = new MessageItem();

                    item.messageId = cursor.getInt( 1 );
                    item.messageType = cursor.getInt( 2 );
                    item.messageSonType = cursor.getInt( 3 );
                    item.res = cursor.getString( 4 );
                    item.ct = cursor.getString( 5 );
                    item.pushTime = Long.parseLong( cursor.getString( 6 ) );
                    item.des = cursor.getString( 7 );
                    item.exp = cursor.getString( 8 );
                    // isRead and title are read without the try/catch fallback used in
                    // getPushAllList, so any exception here leaves the method after the finally
                    // block has run.
                    item.isRead = cursor.getInt( 9 );
                    item.title = cursor.getString( 10 );

                    messageItems.add( item );
                }
            }
        }
        finally {
            if ( cursor != null ) {
                cursor.close();
                cursor = null;
            }
            closeDatabase();
        }
        return messageItems;
    }

	/**
	 * 读取公共推送列表
	 * 
	 * @return 公共推送列表
	 */
	public List<PublicMessage> getPublicPushList()
	{
		// Lists public pushes newest first by the text column public_push_time. The catch block
		// swallows every exception, so a failure while reading, such as a non-numeric time at
		// column 7, ends the loop and returns the messages built so far.
		database = getReadableDb();

		List<PublicMessage> aMessages = new ArrayList<PublicMessage>();
		try
		{
			String orderBy = "public_push_time DESC";
			cursor = database.query("push_public_table", null, null, null, null, null, orderBy);
			if(cursor != null)
			{
				for(boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
				{
					PublicMessage item = new PublicMessage();

					item.messageId = cursor.getInt(1);
					item.name = cursor.getString(2);
					item.code = cursor.getString(3);
					// The INTEGER column is narrowed to a byte, so values outside -128 to 127
					// wrap: 300 becomes 44 (300 - 256).
					item.type = (byte) cursor.getInt(4);
					item.param = cursor.getString(5);
					item.message = cursor.getString(6);
					item.pushTime = Long.parseLong(cursor.getString(7));
					aMessages.add(item);
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			closeDatabase();
		}
		return aMessages;
	}

	/**
	 * 读取时间最晚的公共推送
	 */
	public PublicMessage getLatestPublicPush()
	{
		// Returns the first row of the newest-first order, or null for an empty table. The return
		// inside try still runs the finally block, so the cursor and connection are closed before
		// the caller receives the item.
		database = getReadableDb();
		try
		{
			String orderBy = "public_push_time DESC";
			cursor = database.query("push_public_table", null, null, null, null, null, orderBy);
			if(cursor != null && cursor.moveToFirst())
			{
				PublicMessage item = new PublicMessage();
				item.messageId = cursor.getInt(1);
				item.name = cursor.getString(2);
				item.code = cursor.getString(3);
				item.type = (byte) cursor.getInt(4);
				item.param = cursor.getString(5);
				item.message = cursor.getString(6);
				// Unlike getPublicPushList, there is no catch here, so a non-numeric time throws
				// to the caller.
				item.pushTime = Long.parseLong(cursor.getString(7));
				return item;
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			closeDatabase();
		}
		return null;
	}

	/**
	 * 保存提醒推送到数据库
	 * 
	 * @param aMessage
	 */
	public void insertWarnPush(StockMessage aMessage)
	{
		// Trims push_warn_table with one deletion by warn_id before each insert, like
		// insertPushAll. This query uses the overload without a limit argument, which returns the
		// same rows.
		database = this.getWritableDb();
		cursor = database.query("push_warn_table", null, null, null, null, null, null);
		if(cursor != null && cursor.getCount() >= 100)
		{
			if(cursor.moveToFirst())
			{
				String alertid = cursor.getString(0);
				String[] args =
				{ alertid };
				database.delete("push_warn_table", "warn_id = ?", args);
			}
		}
		if(cursor != null)
		{
			cursor.close();
			cursor = null;
		}

		ContentValues alertvalues = new ContentValues();
		alertvalues.put("warn_message_id", aMessage.messageId);
		alertvalues.put("warn_name", aMessage.name);
		alertvalues.put("warn_code", aMessage.code);

		alertvalues.put("warn_message", aMessage.message);
		// warn_time is TEXT; getWarnPushList sorts on it as a string and parses it back with
		// Long.parseLong.
		alertvalues.put("warn_time", aMessage.time);

		database.insert("push_warn_table", null, alertvalues);

	}

	/**
	 * 读取提醒推送列表
	 * 
	 * @return 提醒推送列表
	 */
	public List<StockMessage> getWarnPushList()
	{
		// Lists warn pushes newest first, mapping columns 1 to 5 (warn_message_id through
		// warn_time) by position. There is no catch, so a null or non-numeric warn_time throws to
		// the caller after the finally block closes the cursor and connection.
		database = getReadableDb();

		List<StockMessage> aMessages = new ArrayList<StockMessage>();
		try
		{
			String orderBy = "warn_time DESC";
			cursor = database.query("push_warn_table", null, null, null, null, null, orderBy);
			if(cursor != null)
			{
				for(boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
				{
					StockMessage item = new StockMessage();

					item.messageId = cursor.getInt(1);
					item.name = cursor.getString(2);
					item.code = cursor.getString(3);

					item.message = cursor.getString(4);
					item.time = Long.parseLong(cursor.getString(5));
					aMessages.add(item);
				}
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			closeDatabase();
		}
		return aMessages;
	}

	/**
	 * 读取时间最晚的提醒推送
	 */
	public StockMessage getLatestWarnPush()
	{
		// Same reading as getWarnPushList but stops at the first row, returning null for an empty
		// table.
		database = getReadableDb();
		try
		{
			String orderBy = "warn_time DESC";
			cursor = database.query("push_warn_table", null, null, null, null, null, orderBy);
			if(cursor != null && cursor.moveToFirst())
			{
				StockMessage item = new StockMessage();
				item.messageId = cursor.getInt(1);
				item.name = cursor.getString(2);
				item.code = cursor.getString(3);
				item.message = cursor.getString(4);
				item.time = Long.parseLong(cursor.getString(5));
				return item;
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			closeDatabase();
		}
		return null;
	}

	/**
	 * 保存扩展模板推送到数据库
	 * 
	 * @param extraMessage
	 */
	public void insertPushTemplate(ExtraMessage extraMessage)
	{
		// The 100-row cap here is per template_message_type: only rows of this message's type are
		// counted, and the first of them is deleted by template_id. A type holding 100 rows stays
		// at 100 after the insert, while rows of other types are untouched.
		database = this.getWritableDb();
		String[] args =
		{ String.valueOf(extraMessage.messageType) };
		cursor = database.query("push_template_table", null, "template_message_type = ?", args, null, null, null);
		if(cursor != null && cursor.getCount() >= 100)
		{
			if(cursor.moveToFirst())
			{
				String alertid = cursor.getString(0);
				String[] args1 =
				{ alertid };
				database.delete("push_template_table", "template_id = ?", args1);
			}
		}
		if(cursor != null)
		{
			cursor.close();
			cursor = null;
		}

		ContentValues alertvalues = new ContentValues();
		alertvalues.put("template_message_id", extraMessage.messageId);
		alertvalues.put("template_redirect", extraMessage.redirect);
		// template_type is a TEXT column, so the int is stored as text; getPushTemplates reads it
		// back with cursor.getInt, which converts it.
		alertvalues.put("template_type", extraMessage.type);
		alertvalues.put("template_url", extraMessage.url);
		alertvalues.put("template_code", extraMessage.code);
		alertvalues.put("template_message", extraMessage.message);

		alertvalues.put("template_message_type", extraMessage.messageType);
		alertvalues.put("template_time", extraMessage.time);
		database.insert("push_template_table", null, alertvalues);

	}

	/**
	 * 更新模板推送中的更新时间
	 * 
	 * @param extraMessage
	 */
	public void updatePushTemplateTime(ExtraMessage extraMessage)
	{
		// Changes only the time of rows matching both the message type and the message id.
		// insertPushTemplate does not check for an existing id, so every duplicate row of that
		// pair is updated.
		database = getWritableDb();
		String[] args =
		{ String.valueOf(extraMessage.messageType), String.valueOf(extraMessage.messageId) };
		ContentValues values = new ContentValues();
		values.put("template_time", extraMessage.time);
		database.update("push_template_table", values, "template_message_type = ? and template_message_id = ?", args);
	}

	/**
	 * 读取模板推送列表
	 * 
	 * @return 模板推送列表
	 */
	public List<ExtraMessage> getPushTemplates(int message_type)
	{
		// Lists one message type's templates, newest first by the text column template_time, with
		// columns 1 to 8 mapped by position. An empty list means there is no row of that type.
		database = getReadableDb();

		List<ExtraMessage> aMessages = new ArrayList<ExtraMessage>();

		String[] args =
		{ String.valueOf(message_type) };
		try
		{
			String orderBy = "template_time DESC";
			cursor = database.query("push_template_table", null, "template_message_type = ?", args, null, null, orderBy);
			if(cursor != null)
			{
				for(boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
				{
					ExtraMessage item = new ExtraMessage();

					item.messageId = cursor.getInt(1);
					item.redirect = cursor.getString(2);
					item.type = cursor.getInt(3);
					item.url = cursor.getString(4);
					item.code = cursor.getString(5);

					item.message = cursor.getString(6);

					item.messageType = cursor.getInt(7);
					item.time = Long.parseLong(cursor.getString(8));
					aMessages.add(item);
				}
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			closeDatabase();
		}
		return aMessages;
	}

	/**
	 * 读取时间最晚的模板推送
	 */
	public ExtraMessage getLatestPushTemplate(int message_type)
	{
		// Returns the newest template of one type, or null when the type has no rows.
		database = getReadableDb();

		try
		{
			String[] args =
			{ String.valueOf(message_type) };
			String orderBy = "template_time DESC";
			cursor = database.query("push_template_table", null, "template_message_type = ?", args, null, null, orderBy);
			if(cursor != null && cursor.moveToFirst())
			{
				ExtraMessage item = new ExtraMessage();
				item.messageId = cursor.getInt(1);
				item.redirect = cursor.getString(2);
				item.type = cursor.getInt(3);
				item.url = cursor.getString(4);
				item.code = cursor.getString(5);

				item.message = cursor.getString(6);

				item.messageType = cursor.getInt(7);
				item.time = Long.parseLong(cursor.getString(8));
				return item;
			}
		}
		finally
		{
			// This finally block closes only the cursor. Unlike the other getLatest methods, it
			// does not call closeDatabase, so the connection stays open.
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}

		}
		return null;
	}

	/**
	 * read_marks表中某一消息类型超过300条时，只保留时间最新的300条
	 */
	public void cleanExpiredReadMarks(SQLiteDatabase database, int type)
	{
		// The caller's connection is stored in the shared field and used as is; the caller closes
		// it afterwards, as markNewsRead does right after this call.
		this.database = database;
		cursor = this.database.query("read_marks", null, "news_type =?", new String[]
		{ String.valueOf(type) }, null, null, null);
		if(cursor != null)
		{
			// The count is taken by loading the type's rows, and that cursor is closed before any
			// delete runs on the same connection.
			int itemNumber = cursor.getCount();
			cursor.close();
			cursor = null;
			// Only more than 300 rows triggers pruning. With 305 rows of a type, the subquery
			// keeps the 300 with the latest time and the DELETE removes the other 5. With exactly
			// 300 rows, the method only logs the count.
			if(itemNumber > 300)
			{
				Functions.log(">>> cleanExpiredRecord");
				String sql = "DELETE FROM read_marks WHERE news_type = " + type;
				sql += " and _id NOT IN  (SELECT _id FROM read_marks where news_type = " + type;
				sql += " ORDER BY time DESC LIMIT 300)";
				this.database.execSQL(sql);
			}
			else
			{
				Functions.log(">>> RmsAdapter type " + type + " items number: " + itemNumber);
			}
		}
	}

	/**
	 * 检测某一条新闻是否被阅读
	 * 
	 * @param type
	 * @param slot
	 */
	public boolean isNewsRead(int type, String slot)
	{
		// Answers whether a read_marks row exists for this type and item id. It uses a local
		// cursor instead of the shared field and leaves the connection open. Any exception is
		// logged and answered as unread (false).
		try
		{
			boolean isRead = false;
			String[] args =
			{ String.valueOf(type), slot };
			database = dbHelper.getReadableDatabase();
			Cursor cursor = database.query("read_marks", null, "news_type = ? and item_id = ?", args, null, null, null, null);
			if(cursor != null)
			{
				cursor.moveToFirst();
				isRead = cursor.getCount() > 0;
				cursor.close();
				return isRead;
			}
		}
		catch(Exception e)
		{
			Functions.printException(e);
		}
		return false;
	}

	/**
	 * 标记一条新闻为已阅读
	 */
	public void markNewsRead(int type, String slot, int num)
	{
		// Records or refreshes a read mark, prunes that type down to 300 rows, and then closes the
		// connection.
		ContentValues values = new ContentValues();
		values.put("news_type", type);
		values.put("item_id", slot);
		values.put("time", num);
		database = dbHelper.getWritableDatabase();
		// The update matches item_id alone, so an existing row with this item_id under another
		// news_type is moved to this type and time instead of a second row being added. A new row
		// is inserted only when nothing matches.
		int result = database.update("read_marks", values, "item_id=?", new String[]
		{ slot });
		if(result == 0)
		{
			database.insert("read_marks", null, values);
		}
		// 清除不必要的缓存
		cleanExpiredReadMarks(database, type);
		// Closed directly rather than through closeDatabase, so this happens on any thread.
		database.close();
	}

	/**
	 * 在"dzh表"中以(key,data)的形式保存一个字节数组
	 */
	public void putBytes(String key, byte[] data)
	{

		// dzh_table holds one row per key through update-then-insert: the update returns the
		// number of rows changed, and only 0 leads to an insert. A blob keeps its type even in the
		// TEXT data column. This and the other put methods leave the connection open.
		database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		String[] args =
		{ key };
		cv.put("key", key);
		cv.put("data", data);
		int result = database.update("dzh_table", cv, "key = ?", args);

		if(result == 0)
		{
			database.insert("dzh_table", null, cv);
		}
	}

	/**
	 * 在"dzh表"中以(key,data)的形式保存一个int值
	 */
	public void putInt(String key, int data)
	{
		try
		{
			// Same upsert as putBytes, but any exception is caught and only printed, so the caller
			// never learns that a write failed. The int is stored as decimal text, for example 42
			// as "42", and getIntOrDefault converts it back.
			database = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			String[] args =
			{ key };
			cv.put("key", key);
			cv.put("data", data);
			int result = database.update("dzh_table", cv, "key = ?", args);
			if(result == 0)
			{
				database.insert("dzh_table", null, cv);
			}
		}
		catch(Exception e)
		{
			Functions.printException(e);
		}

	}

	/**
	 * 在"dzh表"中以(key,data)的形式保存一个long值
	 */
	public void putLong(String key, long data)
	{
		// Same upsert as putBytes. The long is stored as text under TEXT affinity, and getLong
		// converts it back. Exceptions are not caught here.
		database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		String[] args =
		{ key };
		cv.put("key", key);
		cv.put("data", data);
		int result = database.update("dzh_table", cv, "key = ?", args);
		if(result == 0)
		{
			database.insert("dzh_table", null, cv);
		}
	}

	/**
	 * 在"dzh表"中以(key,data)的形式保存一个字符串值
	 * 
	 */
	public void putString(String key, String data)
	{
		// Same upsert as putBytes. The data column is NOT NULL, so a null string makes the update
		// throw to the caller.
		database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		String[] args =
		{ key };
		cv.put("key", key);
		cv.put("data", data);
		int result = database.update("dzh_table", cv, "key = ?", args);
		if(result == 0)
		{
			database.insert("dzh_table", null, cv);
		}
	}

	/**
	 * 在"dzh表"中以(key,data)的形式保存一个字符串数组，元素间以"|"分隔，以"$"结尾
	 * 
	 */
	public void putStringArray(String key, String[] data)
	{
		// Joins the elements with "|" and ends the last one with "$", so {"a", "b"} is stored as
		// "a|b$". An empty array produces an empty string with no "$". An element containing "|"
		// or "$" will be split differently by getStringArray.
		database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < data.length; i++)
		{
			sb.append(data[i]);
			// The last element gets "$" instead of "|"; that marker is what lets getStringArray
			// stop scanning.
			if(i == data.length - 1)
			{
				sb.append("$");
			}
			else
			{
				sb.append("|");
			}
		}
		String mContent = sb.toString();
		String[] args =
		{ key };
		cv.put("key", key);
		cv.put("data", mContent);
		int result = database.update("dzh_table", cv, "key = ?", args);
		if(result == 0)
		{
			database.insert("dzh_table", null, cv);
		}
	}

	/**
	 * 读取"dzh表"中的一个字符串值
	 * 
	 * @param key
	 */
	public String getString(String key)
	{
		// Returns the data of the first row for the key, or null when no row exists or the query
		// fails; a failure is only logged. Values written by putInt or putLong come back as their
		// decimal text.
		String result = null;
		try
		{
			String[] args =
			{ key };
			database = dbHelper.getReadableDatabase();
			cursor = database.query("dzh_table", new String[]
			{ "_id", "key", "data" }, "key = ?", args, null, null, null);
			// data is looked up by name in the three-column projection, giving index 2.
			int columnIndex = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if(cursor.getCount() != 0)
			{
				result = cursor.getString(columnIndex);
			}
		}
		catch(Exception e)
		{
			Functions.log(e.toString());
		}
		finally
		{
			// Only the cursor is closed; the connection from dbHelper stays open for later calls.
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		return result;

	}

	/**
	 * 读取"dzh表"中的一个int值，默认值为0
	 * 
	 * @param key
	 */
	public int getInt(String key)
	{
		// Delegates with 0 as the default, so callers cannot tell a missing key from a stored 0.
		return this.getIntOrDefault(key, 0);
	}

	/**
	 * 读取"dzh表"中的一个int值、没有值或出错时返回默认值
	 * 
	 * @param key
	 */
	public int getIntOrDefault(String key, int defaultValue)
	{
		// result starts as defaultValue and the catch leaves it unchanged, so both a missing key
		// and a failed query return the default.
		int result = defaultValue;
		try
		{
			String[] args =
			{ key };
			database = dbHelper.getReadableDatabase();
			cursor = database.query("dzh_table", new String[]
			{ "_id", "key", "data" }, "key = ?", args, null, null, null);
			int columnIndex = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if(cursor.getCount() == 0)
			{
				// Returning from inside try still runs the finally block, which closes the cursor.
				return defaultValue;
			}
			result = cursor.getInt(columnIndex);
		}
		catch(Exception e)
		{
			Functions.log(e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	/**
	 * 读取"dzh表"中的一个long值，默认值为0
	 * 
	 * @param key
	 */
	public long getLong(String key)
	{
		// Same lookup as getIntOrDefault, with a fixed default of 0 for a missing key or a failed
		// query.
		long result = 0;
		try
		{
			String[] args =
			{ key };
			database = dbHelper.getReadableDatabase();
			cursor = database.query("dzh_table", new String[]
			{ "_id", "key", "data" }, "key = ?", args, null, null, null);
			int columnIndex = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if(cursor.getCount() == 0)
			{
				return 0;
			}
			result = cursor.getLong(columnIndex);
		}
		catch(Exception e)
		{
			Functions.log(e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	/**
	 * 读取"dzh表"中的一个字节数组值
	 * 
	 * @param key
	 */
	public byte[] getBytes(String key)
	{
		// Returns the blob of the first row for the key, or null when the key is missing or the
		// query fails.
		byte[] result = null;
		try
		{
			String[] args =
			{ key };
			database = dbHelper.getReadableDatabase();
			cursor = database.query("dzh_table", new String[]
			{ "_id", "key", "data" }, "key = ?", args, null, null, null);
			int columnIndex = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if(cursor.getCount() != 0)
			{
				result = cursor.getBlob(columnIndex);
			}
		}
		catch(Exception e)
		{
			Functions.log(e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	/**
	 * 读取"dzh表"中的一个字符串数组值
	 * 
	 * @param key
	 */
	public String[] getStringArray(String key)
	{
		// Splits the stored string back into an array by scanning characters: "|" closes the
		// current element, and "$" closes the last one and stops. "a|b$" gives {"a", "b"}, and
		// "a||b$" gives {"a", "", "b"}.
		String[] result = null;
		try
		{
			String[] args =
			{ key };
			database = dbHelper.getReadableDatabase();
			cursor = database.query("dzh_table", new String[]
			{ "_id", "key", "data" }, "key = ?", args, null, null, null);
			int columnIndex = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if(cursor.getCount() != 0)
			{
				String mContent = cursor.getString(columnIndex);
				Vector vector = new Vector();
				StringBuffer item = new StringBuffer();
				// The loop has no end test and relies on finding "$". A value without it, such as
				// the empty string stored for an empty array, runs charAt past the end; the
				// exception is logged and the method returns null.
				for(int i = 0;; i++)
				{
					if(mContent.charAt(i) != '$')
					{
						if(mContent.charAt(i) == '|')
						{
							vector.addElement(item.toString());
							item = new StringBuffer();
						}
						else
						{
							item.append(mContent.charAt(i));
						}
					}
					else
					{
						vector.addElement(item.toString());
						break;
					}
				}
				int length = vector.size();
				result = new String[length];
				// toArray into an exactly sized array fills that array in place, so result holds
				// the elements in stored order.
				vector.toArray(result);
			}
		}
		catch(Exception e)
		{
			Functions.log(e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	/** Tells the screens that show stored pushes (ActivityTracker's listeners) that read states changed. */
	public void notifyPushStateChanged()
	{
		com.android.dazhihui.push.ActivityTracker.getInstance().refreshByType((byte) -1);
	}

	/**
	 * Closes the shared cursor and connection, but only on the thread recorded by getInstance; on
	 * any other thread it only logs, and both stay open. After a close, the next getWritableDb or
	 * getReadableDb call reopens the helper's connection.
	 */
	public void closeDatabase()
	{
		Thread currentThread = Thread.currentThread();
		if(mainThread != currentThread)
		{
			Log.w("mhw", "close database error");
		}
		else
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			// The isOpen check skips a connection already closed by an earlier call or by
			// markNewsRead.
			if(database != null)
			{
				if(database.isOpen())
				{
					database.close();
				}
			}
		}
	}

	/**
	 * Returns the helper's connection, opening it first if needed; the first open of the file runs
	 * onCreate or onUpgrade.
	 */
	public SQLiteDatabase getWritableDb()
	{
		return dbHelper.getWritableDatabase();
	}

	/**
	 * SQLiteOpenHelper returns its writable connection here whenever one can be opened, so readers
	 * and writers normally share one object, and closing it affects both.
	 */
	public SQLiteDatabase getReadableDb()
	{
		return dbHelper.getReadableDatabase();
	}

	/**
	 * Declares the database file name and schema version, and builds or upgrades every table used
	 * by DatabaseManager.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper
	{

		/**
		 * SQLiteOpenHelper compares version 7 with the version stored in the file. A new file gets
		 * onCreate; an older file gets onUpgrade with the stored version as oldVersion.
		 */
		public DatabaseHelper(Context context)
		{
			super(context, "AJZQDAZHIHUI", null, 7);
		}

		/**
		 * Creates the full version 7 schema for a new file. dzh_table and read_marks are created
		 * without IF NOT EXISTS, unlike the other tables. Column order matters, because the
		 * readers in DatabaseManager address columns by index, with the autoincrement id at index
		 * 0.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// data is TEXT NOT NULL, so the put methods cannot store null, and numbers written
			// there take on text form.
			db.execSQL("create table dzh_table (_id integer primary key autoincrement, key text not null, data text not null);");
			db.execSQL("create table read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );");

			db.execSQL("create table IF NOT EXISTS lottery(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "gametype INTEGER NOT NULL, playtype TEXT NOT NULL, number TEXT NOT NULL, amount INTEGER NOT NULL)");
			// self_stock has 13 columns, self_stock_id at 0 through ping_top at 12, which is the
			// layout getSelfStocks reads.
			db.execSQL("create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)");

			// 公共推送
			db.execSQL("create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)");
			// 提醒推送
			db.execSQL("create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)");

			//扩展模板推送
			db.execSQL("create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)");

			// 线下持仓表
			db.execSQL("create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)");

			// 线下委托表
			db.execSQL("create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )");

			// 线下当日成交
			db.execSQL("create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )");

			// all_isread and all_title sit at columns 9 and 10, the positions getPushAllList
			// reads.
			db.execSQL("create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)");
			//投资秘书
			db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)");
			//交易助手
			db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)");
			//新手提示
			db.execSQL("create table IF NOT EXISTS push_new_tips_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)");
			//系统消息
			db.execSQL("create table IF NOT EXISTS push_system_news_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)");
		}

		/**
		 * Dispatches first on the target version and then on the stored one. Each pair runs, in
		 * one step, the statements that create what that stored version lacks, instead of chaining
		 * smaller upgrades. SQLiteOpenHelper runs this inside a transaction, so an exception in
		 * any statement rolls back the whole upgrade and leaves the stored version unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// For the target 7, each oldVersion from 1 to 6 has its own branch listing every table
			// added since that version.
			if(newVersion == 7){
                if ( oldVersion == 1 ) { // 添加read_marks表，以及self_stock表
                    db.execSQL( "create table read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );" );
                    db.execSQL( "create table IF NOT EXISTS lottery(_id INTEGER PRIMARY KEY AUTOINCREMENT, gametype INTEGER NOT NULL, playtype TEXT NOT NULL, number TEXT NOT NULL, amount INTEGER NOT NULL)" );
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    // 公共推送
                    db.execSQL( "create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)" );
                    // 提醒推送
                    db.execSQL( "create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)" );
                    // 扩展模板推送
                    db.execSQL( "create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)" );
                    // 线下持仓表
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                    // 全部表
                    db.execSQL( "create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)" );
                    // ALTER TABLE appends these two columns after the existing ones. On a
                    // push_all_table just created by the line above, they land at indexes 11 and
                    // 12, while the readers use all_isread and all_title at 9 and 10.
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_ISREAD integer" );
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_TITLE TEXT" );
                    //投资秘书
                    db.execSQL( "create table IF NOT EXISTS push_investment_secretary_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //交易助手
                    db.execSQL( "create table IF NOT EXISTS push_trading_assistant_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //新手提示
                    db.execSQL( "create table IF NOT EXISTS push_new_tips_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //系统消息
                    db.execSQL( "create table IF NOT EXISTS push_system_news_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                }
                else if ( oldVersion == 2 ) {
                    // A version 2 file already has read_marks and lottery, so this branch starts
                    // at self_stock.
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    db.execSQL( "create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)" );
                    // 提醒推送
                    db.execSQL( "create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)" );
                    // 扩展模板推送
                    db.execSQL( "create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)" );
                    // 线下持仓表
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                    db.execSQL( "create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)" );
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_ISREAD integer" );
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_TITLE TEXT" );
                    //投资秘书
                    db.execSQL( "create table IF NOT EXISTS push_investment_secretary_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //交易助手
                    db.execSQL( "create table IF NOT EXISTS push_trading_assistant_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //新手提示
                    db.execSQL( "create table IF NOT EXISTS push_new_tips_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //系统消息
                    db.execSQL( "create table IF NOT EXISTS push_system_news_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                }
                else if ( oldVersion == 3 ) {
                    // 自选股缓存表：旧数据迁移到新表，新增的ping_top列补0
                    db.execSQL( "ALTER TABLE self_stock RENAME TO self_stock_temp" );
                    // The copy relies on SELECT * from the old table returning one column fewer
                    // than the new self_stock, with the trailing 0 filling ping_top: an old row of
                    // 12 values becomes 13 values with ping_top 0. The rename must come first so
                    // that this statement creates a fresh table.
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    db.execSQL( "INSERT INTO self_stock SELECT *, 0 from self_stock_temp" );
                    // The renamed copy is dropped only after the insert, so the old rows are not
                    // lost before they are in the new table.
                    db.execSQL( "DROP TABLE self_stock_temp" );
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                    db.execSQL( "create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)" );
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_ISREAD integer" );
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_TITLE TEXT" );
                    //投资秘书
                    db.execSQL( "create table IF NOT EXISTS push_investment_secretary_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //交易助手
                    db.execSQL( "create table IF NOT EXISTS push_trading_assistant_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //新手提示
                    db.execSQL( "create table IF NOT EXISTS push_new_tips_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //系统消息
                    db.execSQL( "create table IF NOT EXISTS push_system_news_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                }
                else if ( oldVersion == 4 ) {
                    // 线下持仓表
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                    // push_all_table
                    db.execSQL( "create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)" );
                    // Same pair of ALTER statements as in the other branches; they run whether or
                    // not push_all_table was created just above.
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_ISREAD integer" );
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_TITLE TEXT" );
                    //投资秘书
                    db.execSQL( "create table IF NOT EXISTS push_investment_secretary_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //交易助手
                    db.execSQL( "create table IF NOT EXISTS push_trading_assistant_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //新手提示
                    db.execSQL( "create table IF NOT EXISTS push_new_tips_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //系统消息
                    db.execSQL( "create table IF NOT EXISTS push_system_news_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                }
                else if ( oldVersion == 5 ) {
                    // From version 5, only push_all_table, its two added columns and the four
                    // per-type push tables are set up.
                    db.execSQL( "create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)" );
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_ISREAD integer" );
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_TITLE TEXT" );
                    //投资秘书
                    db.execSQL( "create table IF NOT EXISTS push_investment_secretary_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //交易助手
                    db.execSQL( "create table IF NOT EXISTS push_trading_assistant_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //新手提示
                    db.execSQL( "create table IF NOT EXISTS push_new_tips_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //系统消息
                    db.execSQL( "create table IF NOT EXISTS push_system_news_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                }
                else if ( oldVersion == 6 ) {
                    // This branch has no create statement for push_all_table, so the ALTER
                    // statements need the table to exist already in a version 6 file.
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_ISREAD integer" );
                    db.execSQL( "alter table push_all_table add column PUSH_ALL_TITLE TEXT" );
                    //投资秘书
                    db.execSQL( "create table IF NOT EXISTS push_investment_secretary_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //交易助手
                    db.execSQL( "create table IF NOT EXISTS push_trading_assistant_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //新手提示
                    db.execSQL( "create table IF NOT EXISTS push_new_tips_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                    //系统消息
                    db.execSQL( "create table IF NOT EXISTS push_system_news_table(mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL,message_type INTEGER,message_son_type INTEGER,mesage_res TEXT,mesage_ct TEXT,mesage_push_time TEXT,mesage_des TEXT,mesage_exp TEXT,mesage_isread INTEGER,mesage_title TEXT)" );
                }
			}
			else if(newVersion == 6){

                // Targets other than 7 follow the same per-oldVersion pattern with the tables of
                // that schema level, and none of their branches adds the PUSH_ALL_* columns.
                if ( oldVersion == 1 ) { // 添加read_marks表，以及self_stock表
                    db.execSQL( "create table read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );" );
                    db.execSQL( "create table IF NOT EXISTS lottery(_id INTEGER PRIMARY KEY AUTOINCREMENT, gametype INTEGER NOT NULL, playtype TEXT NOT NULL, number TEXT NOT NULL, amount INTEGER NOT NULL)" );
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    // 公共推送
                    db.execSQL( "create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)" );
                    // 提醒推送
                    db.execSQL( "create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)" );
                    // 扩展模板推送
                    db.execSQL( "create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)" );
                    // 线下持仓表
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                    // 全部表
                    db.execSQL( "create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)" );
                }
                else if ( oldVersion == 2 ) {
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    db.execSQL( "create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)" );
                    // 提醒推送
                    db.execSQL( "create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)" );
                    // 扩展模板推送
                    db.execSQL( "create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)" );
                    // 线下持仓表
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                    db.execSQL( "create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)" );
                }
                else if ( oldVersion == 3 ) {
                    // 自选股缓存表：旧数据迁移到新表，新增的ping_top列补0
                    db.execSQL( "ALTER TABLE self_stock RENAME TO self_stock_temp" );
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    db.execSQL( "INSERT INTO self_stock SELECT *, 0 from self_stock_temp" );
                    db.execSQL( "DROP TABLE self_stock_temp" );
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                    db.execSQL( "create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)" );
                }
                else if ( oldVersion == 4 ) {
                    // 线下持仓表
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                    db.execSQL( "create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)" );
                }
                else if ( oldVersion == 5 ) {
                    db.execSQL( "create table IF NOT EXISTS push_all_table(all_id INTEGER PRIMARY KEY AUTOINCREMENT, all_message_id INTEGER NOT NULL,all_mesage_type INTEGER,all_mesage_son_type INTEGER,all_res TEXT,all_ct TEXT,all_push_time TEXT,all_des TEXT,all_exp TEXT,all_isread INTEGER,all_title TEXT)" );
                }

			}
			else if(newVersion == 5){

                // For target 5 the branches stop at the offline tables; neither push_all_table nor
                // the per-type push tables are created.
                if ( oldVersion == 1 ) { // 添加read_marks表，以及self_stock表
                    db.execSQL( "create table read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );" );
                    db.execSQL( "create table IF NOT EXISTS lottery(_id INTEGER PRIMARY KEY AUTOINCREMENT, gametype INTEGER NOT NULL, playtype TEXT NOT NULL, number TEXT NOT NULL, amount INTEGER NOT NULL)" );
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    // 公共推送
                    db.execSQL( "create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)" );
                    // 提醒推送
                    db.execSQL( "create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)" );
                    // 扩展模板推送
                    db.execSQL( "create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)" );
                    // 线下持仓表
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                }
                else if ( oldVersion == 2 ) {
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    db.execSQL( "create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)" );
                    // 提醒推送
                    db.execSQL( "create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)" );
                    // 扩展模板推送
                    db.execSQL( "create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)" );
                    // 线下持仓表
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                }
                else if ( oldVersion == 3 ) {
                    // 自选股缓存表：旧数据迁移到新表，新增的ping_top列补0
                    db.execSQL( "ALTER TABLE self_stock RENAME TO self_stock_temp" );
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    db.execSQL( "INSERT INTO self_stock SELECT *, 0 from self_stock_temp" );
                    db.execSQL( "DROP TABLE self_stock_temp" );
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                }
                else if ( oldVersion == 4 ) {
                    db.execSQL( "create table IF NOT EXISTS offline_capital(id INTEGER PRIMARY KEY AUTOINCREMENT, quanshang_name TEXT,name TEXT,code TEXT NOT NULL,cost TEXT,amount INTEGER,available_amount INTEGER,type INTEGER,profitorloss TEXT,profitorloss_deviation TEXT)" );
                    // 线下委托表
                    db.execSQL( "create table IF NOT EXISTS offline_entrust(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,entrust_state TEXT,entrust_time TEXT, entrust_account TEXT ,keyongzijin TEXT ,dangriyingkui_deviation TEXT ,dangriyingkui_deviation_type TEXT )" );
                    // 线下当日成交
                    db.execSQL( "create table IF NOT EXISTS offline_drcj(id INTEGER PRIMARY KEY AUTOINCREMENT, buy_or_sell TEXT,name TEXT,price TEXT, amount TEXT ,code TEXT )" );
                }
			}
			else if(newVersion == 4){

                // For target 4 the branches stop at the push tables and the self_stock migration;
                // no offline tables are created.
                if ( oldVersion == 1 ) { // 添加read_marks表，以及self_stock表
                    db.execSQL( "create table read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );" );
                    db.execSQL( "create table IF NOT EXISTS lottery(_id INTEGER PRIMARY KEY AUTOINCREMENT, gametype INTEGER NOT NULL, playtype TEXT NOT NULL, number TEXT NOT NULL, amount INTEGER NOT NULL)" );
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    // 公共推送
                    db.execSQL( "create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)" );
                    // 提醒推送
                    db.execSQL( "create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)" );
                    // 扩展模板推送
                    db.execSQL( "create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)" );
                }
                else if ( oldVersion == 2 ) {
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    db.execSQL( "create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)" );
                    // 提醒推送
                    db.execSQL( "create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)" );
                    // 扩展模板推送
                    db.execSQL( "create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)" );
                }
                else if ( oldVersion == 3 ) {
                    // 自选股缓存表：旧数据迁移到新表，新增的ping_top列补0
                    db.execSQL( "ALTER TABLE self_stock RENAME TO self_stock_temp" );
                    db.execSQL( "create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)" );
                    db.execSQL( "INSERT INTO self_stock SELECT *, 0 from self_stock_temp" );
                    db.execSQL( "DROP TABLE self_stock_temp" );
                }

			}
			else if(newVersion == 3){
				// For target 3 only stored versions 1 and 2 have branches; they add the watchlist
				// and push tables.
				if(oldVersion == 1){
					db.execSQL("create table read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );");
					db.execSQL("create table IF NOT EXISTS lottery(_id INTEGER PRIMARY KEY AUTOINCREMENT, gametype INTEGER NOT NULL, playtype TEXT NOT NULL, number TEXT NOT NULL, amount INTEGER NOT NULL)");
					db.execSQL("create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)");
					// 公共推送
					db.execSQL("create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)");
					// 提醒推送
					db.execSQL("create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)");
					//扩展模板推送
					db.execSQL("create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)");
				}
				else if(oldVersion == 2){
					db.execSQL("create table IF NOT EXISTS self_stock(self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,code TEXT NOT NULL,type INTEGER,decf_len INTEGER,close_price INTEGER,latest_price INTEGER,loan INTEGER,bulletin INTEGER,self_type INTEGER,trade_volumn INTEGER,trade_numbers INTEGER,ping_top INTEGER)");
					// 公共推送
					db.execSQL("create table IF NOT EXISTS push_public_table(public_id INTEGER PRIMARY KEY AUTOINCREMENT, public_message_id INTEGER NOT NULL,public_name TEXT,public_code TEXT,public_type INTEGER,public_param TEXT,pubic_message TEXT,public_push_time TEXT)");
					// 提醒推送
					db.execSQL("create table IF NOT EXISTS push_warn_table(warn_id INTEGER PRIMARY KEY AUTOINCREMENT, warn_message_id INTEGER NOT NULL,warn_name TEXT,warn_code TEXT,warn_message TEXT,warn_time TEXT)");
					//扩展模板推送
					db.execSQL("create table IF NOT EXISTS push_template_table(template_id INTEGER PRIMARY KEY AUTOINCREMENT, template_message_id INTEGER,template_redirect TEXT,template_type TEXT,template_url TEXT,template_code TEXT,template_message TEXT,template_message_type INTEGER,template_time TEXT)");
				}
			}
			else if(newVersion == 2)
			{
				// For target 2 only read_marks and lottery are added to a version 1 file.
				if(oldVersion == 1)
				{
					db.execSQL("create table read_marks (_id integer primary key autoincrement, news_type integer, item_id text, time integer );");
					db.execSQL("create table IF NOT EXISTS lottery(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
							+ "gametype INTEGER NOT NULL, playtype TEXT NOT NULL, number TEXT NOT NULL, amount INTEGER NOT NULL)");
				}
			}
			else
			{
				// Any other target version drops only dzh_table, losing every stored setting,
				// before onCreate runs.
				db.execSQL("DROP TABLE IF EXISTS dzh_table");
				onCreate(db);
			}

		}
	}
    /**
     * 保存持仓
     * @param offlineCapital
     */
    public void insertOfflineCapital( OfflineCapital offlineCapital ) {
        // Always inserts a new row. A second call for the same quanshang_name and code gives
        // duplicate rows; updateOfflineCapital then changes all of them, and getOfflineCapital
        // returns the first.
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            // 保存到线下持有表里
            ContentValues values = new ContentValues();
            values.put( "quanshang_name", offlineCapital.getQuanshangName() );
            values.put( "name", offlineCapital.getName() );
            values.put( "code", offlineCapital.getCode() );
            values.put( "cost", offlineCapital.getCost() );
            values.put( "amount", offlineCapital.getAmount() );
            values.put( "available_amount", offlineCapital.getAvailableAmount() );
            values.put( "type", offlineCapital.getType() );
            values.put( "profitorloss", offlineCapital.getProfitOrLoss() );
            values.put( "profitorloss_deviation", offlineCapital.getProfitOrLossDeviation() );
            this.database.insert( "offline_capital", null, values );
        }
    }

    /**
     * 删除一个 持仓
     * @param quanshanName
     * @param code
     */
    public void deleteOfflineCapital( String quanshanName, String code ) {
        // Removes every row matching both quanshang_name and code; the connection is left open.
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            String[] args = { quanshanName, code };
            this.database.delete( "offline_capital", "quanshang_name = ? and code = ? ", args );
        }
    }

    /**
     * 删除指定配置
     * @param key
     */
    public void deleteConfig( String key ) {
        // Removes the dzh_table row for the key. Afterwards getString and getBytes return null,
        // and getInt returns its default.
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            String[] args = { key };
            this.database.delete( "dzh_table", "key = ?", args );
        }
    }

    /**
     * 删除某券商的所有持仓
     * @param quanShangName
     */
    public void deleteOfflineCapitalsByQuanshang( String quanShangName ) {
        // Removes every holding row stored under this quanshang_name, whatever its code or type.
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            String[] args = { quanShangName };
            this.database.delete( "offline_capital", "quanshang_name = ? ", args );
        }
    }

    /**
     * 删除所有持仓
     * @return 删除的行数
     */
    public long deleteAllOfflineCapitals() {
        // A null where clause deletes every row, and SQLiteDatabase.delete then returns the number
        // of rows removed.
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            return this.database.delete( "offline_capital", null, null );
        }
        return 0;
    }

    /**
     * 获取 持仓
     */
    public ArrayList<OfflineCapital> getOfflineCapitals() {
        // Returns all holdings, passing columns 1 to 9 (quanshang_name through
        // profitorloss_deviation) to OfflineCapital by position. Each row is added at index 0, so
        // the list is the reverse of the cursor order. The cursor is closed, but the connection is
        // left open.
        this.database = this.getReadableDb();
        ArrayList<OfflineCapital> offlineCapitals = new ArrayList<OfflineCapital>();
        if ( this.database != null ) {
            cursor = this.database.query( "offline_capital", null, null, null, null, null, null, null );
            if ( cursor != null ) {
                for ( boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext() ) {
                    OfflineCapital offlineCapital = new OfflineCapital( cursor.getString( 1 ), cursor.getString( 2 ), cursor.getString( 3 ), cursor.getString( 4 ), cursor.getInt( 5 ), cursor
                            .getInt( 6 ), cursor.getInt( 7 ), cursor.getString( 8 ), cursor.getString( 9 ) );
                    offlineCapitals.add( 0, offlineCapital );
                }
                cursor.close();
                cursor = null;
            }
        }
        return offlineCapitals;
    }

    /**
     * 获取 对应券商 持仓
     * @param quanshangName ，Type
     */
    public Vector<OfflineCapital> getOfflineCapitalsByQuanshangAndType( String quanshangName, int type ) {
        // Filters by quanshang_name and the INTEGER type column, with the type bound as text and
        // converted by SQLite for the comparison. Exceptions are only printed, so a failure
        // returns the holdings built before it. The order is reversed as in getOfflineCapitals.
        Vector<OfflineCapital> offlineCapitals = new Vector<OfflineCapital>();
        try {
            this.database = this.getReadableDb();
            if ( this.database != null ) {
                String[] args = { quanshangName, String.valueOf( type ) };
                this.cursor = this.database.query( "offline_capital", null, "quanshang_name = ? and type = ?", args, null, null, null );
                if ( this.cursor != null ) {
                    for ( boolean hasNext = this.cursor.moveToFirst(); hasNext; hasNext = this.cursor.moveToNext() ) {
                        OfflineCapital offlineCapital = new OfflineCapital( this.cursor.getString( 1 ), this.cursor.getString( 2 ), this.cursor.getString( 3 ), this.cursor.getString( 4 ), this.cursor
                                .getInt( 5 ), this.cursor.getInt( 6 ), this.cursor.getInt( 7 ), this.cursor.getString( 8 ), this.cursor.getString( 9 ) );
                        offlineCapitals.add( 0, offlineCapital );
                    }
                }
            }
        }
        catch ( Exception e ) {
            Functions.printException( e );
        }
        finally {
            if ( this.cursor != null ) {
                this.cursor.close();
                this.cursor = null;
            }
        }
        return offlineCapitals;
    }
    /**
     * 获取 对应券商 持仓
     * @param quanshangName
     */
    public Vector<OfflineCapital> getOfflineCapitalsByQuanshang( String quanshangName ) {
        // Same query as getOfflineCapitalsByQuanshangAndType without the type filter.
        Vector<OfflineCapital> offlineCapitals = new Vector<OfflineCapital>();
        try {
            this.database = this.getReadableDb();
            if ( this.database != null ) {
                String[] args = { quanshangName };
                this.cursor = this.database.query( "offline_capital", null, "quanshang_name = ? ", args, null, null, null );
                if ( this.cursor != null ) {
                    for ( boolean hasNext = this.cursor.moveToFirst(); hasNext; hasNext = this.cursor.moveToNext() ) {
                        OfflineCapital offlineCapital = new OfflineCapital( this.cursor.getString( 1 ), this.cursor.getString( 2 ), this.cursor.getString( 3 ), this.cursor.getString( 4 ), this.cursor
                                .getInt( 5 ), this.cursor.getInt( 6 ), this.cursor.getInt( 7 ), this.cursor.getString( 8 ), this.cursor.getString( 9 ) );
                        offlineCapitals.add( 0, offlineCapital );
                    }
                }
            }
        }
        catch ( Exception e ) {
            Functions.printException( e );
        }
        finally {
            if ( this.cursor != null ) {
                this.cursor.close();
                this.cursor = null;
            }
        }
        return offlineCapitals;
    }

    /**
     * 获取指定的 Offline
     * @param quanshanName
     */
    public OfflineCapital getOfflineCapital( String quanshanName, String code ) {
        // Returns the first holding matching quanshang_name and code, or null when none matches or
        // the query fails.
        OfflineCapital offlineCapital = null;
        try {
            ContentValues cv = new ContentValues();
            this.database = this.getReadableDb();
            if ( this.database != null ) {
                String[] args = { quanshanName, code };
                this.cursor = this.database.query( "offline_capital", null, "quanshang_name = ? and code = ?", args, null, null, null );
                // moveToNext from the initial position before the first row lands on the first
                // row, so this behaves like moveToFirst.
                if ( this.cursor != null && cursor.moveToNext() ) {
                    offlineCapital = new OfflineCapital( this.cursor.getString( 1 ), this.cursor.getString( 2 ), this.cursor.getString( 3 ), this.cursor.getString( 4 ), this.cursor.getInt( 5 ), this.cursor
                            .getInt( 6 ), this.cursor.getInt( 7 ), this.cursor.getString( 8 ), this.cursor.getString( 9 ) );
                }
            }
        }
        catch ( Exception e ) {
            Functions.printException( e );
        }
        finally {
            if ( this.cursor != null ) {
                this.cursor.close();
                this.cursor = null;
            }
        }
        return offlineCapital;
    }

    /**
     * Rewrites every offline_entrust row whose name matches, including name with its own value.
     * Nothing is inserted when no row matches, so insertOfflineEntrust has to run first.
     */
    public void updateOfflineEntrust( OfflineEntrust offlineEntrust ) {
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            // 更新线下委托表
            ContentValues values = new ContentValues();
            values.put( "name", offlineEntrust.getName() );
            values.put( "entrust_state", offlineEntrust.getEntrustState() );
            values.put( "entrust_time", offlineEntrust.getEntrustTime() );
            values.put( "entrust_account", offlineEntrust.getEntrustAccount() );
            values.put( "keyongzijin", offlineEntrust.getAvailableFunds() );
            values.put( "dangriyingkui_deviation", offlineEntrust.getDailyProfitDeviation() );
            values.put( "dangriyingkui_deviation_type", offlineEntrust.getDailyProfitDeviationType() );
            String[] args = { offlineEntrust.getName() };
            this.database.update( "offline_entrust", values, "name = ?", args );
        }
    }

    /**
     * 插入 委托表
     * @param offlineEntrust
     */
    public void insertOfflineEntrust( OfflineEntrust offlineEntrust ) {
        // Appends a row without checking the name. Repeated inserts give several rows, which
        // updateOfflineEntrust changes together and of which getOfflineEntrust returns the first.
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            // 保存到线下委托表里
            ContentValues values = new ContentValues();
            values.put( "name", offlineEntrust.getName() );
            values.put( "entrust_state", offlineEntrust.getEntrustState() );
            values.put( "entrust_time", offlineEntrust.getEntrustTime() );
            values.put( "entrust_account", offlineEntrust.getEntrustAccount() );
            values.put( "keyongzijin", offlineEntrust.getAvailableFunds() );
            values.put( "dangriyingkui_deviation", offlineEntrust.getDailyProfitDeviation() );
            values.put( "dangriyingkui_deviation_type", offlineEntrust.getDailyProfitDeviationType() );
            this.database.insert( "offline_entrust", null, values );
        }
    }

    /**
     * 获取所有委托
     */
    public ArrayList<OfflineEntrust> getOfflineEntrusts() {
        // Columns 1 to 7, name through dangriyingkui_deviation_type, go to OfflineEntrust by
        // position. Rows are added at index 0, reversing the cursor order.
        this.database = this.getReadableDb();
        ArrayList<OfflineEntrust> offlineEntrusts = new ArrayList<OfflineEntrust>();
        if ( this.database != null ) {
            cursor = this.database.query( "offline_entrust", null, null, null, null, null, null, null );
            if ( cursor != null ) {
                for ( boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext() ) {
                    OfflineEntrust offlineEntrust = new OfflineEntrust( cursor.getString( 1 ), cursor.getString( 2 ), cursor.getString( 3 ), cursor.getString( 4 ), cursor.getString( 5 ), cursor
                            .getString( 6 ), cursor.getString( 7 ) );
                    offlineEntrusts.add( 0, offlineEntrust );
                }
            }
        }
        if ( cursor != null ) {
            cursor.close();
            cursor = null;
        }
        return offlineEntrusts;
    }

    /**
     * 删除所有委托
     * @return 删除的行数
     */
    public long deleteAllOfflineEntrusts() {
        // Deletes every entrust row and returns the count from SQLiteDatabase.delete; 0 also
        // covers an empty table.
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            return this.database.delete( "offline_entrust", null, null );
        }
        return 0;
    }

    /**
     * 获取指定的委托
     * @param name
     */
    public OfflineEntrust getOfflineEntrust( String name ) {
        // Returns the first entrust with exactly this name, or null when none matches or anything
        // throws. The finally block closes the cursor after either return.
        try {
            OfflineEntrust offlineEntrust = null;
            this.database = this.getReadableDb();
            if ( this.database != null ) {
                String[] args = { name };
                this.cursor = this.database.query( "offline_entrust", null, "name = ?", args, null, null, null );
                if ( this.cursor != null && this.cursor.moveToFirst() ) {
                    offlineEntrust = new OfflineEntrust( this.cursor.getString( 1 ), this.cursor.getString( 2 ), this.cursor.getString( 3 ), this.cursor.getString( 4 ), this.cursor.getString( 5 ), this.cursor
                            .getString( 6 ), this.cursor.getString( 7 ) );
                }
            }
            return offlineEntrust;
        }
        catch ( Exception e ) {
            return null;
        }
        finally {
            if ( this.cursor != null ) {
                this.cursor.close();
                this.cursor = null;
            }
        }
    }

    /**
     * 获取模糊查询 的 委托
     * @param keyString
     */
    public List<OfflineEntrust> getOfflineEntrustsLike( String keyString ) {
        // Prefix search: "%" is appended, so "ab" matches every name starting with "ab". SQLite's
        // LIKE ignores ASCII case by default, and a "%" or "_" inside keyString acts as a
        // wildcard. Unlike the other list readers, rows are appended in cursor order, not
        // reversed.
        this.database = this.getReadableDb();
        List<OfflineEntrust> offlineEntrusts = new ArrayList<OfflineEntrust>();
        OfflineEntrust temp;
        if ( this.database != null ) {
            String[] args = { keyString + "%" };
            cursor = this.database.query( "offline_entrust", null, "name like ?", args, null, null, null );
            // moveToNext from before the first row visits every row, starting with the first.
            while ( cursor.moveToNext() ) {
                temp = new OfflineEntrust( cursor.getString( 1 ), cursor.getString( 2 ), cursor.getString( 3 ), cursor.getString( 4 ), cursor.getString( 5 ), cursor.getString( 6 ), cursor.getString( 7 ) );
                offlineEntrusts.add( temp );
            }
            cursor.close();
            cursor = null;
        }
        return offlineEntrusts;
    }

    /**
     * 删除指定的委托
     * @param name
     */
    public void deleteOfflineEntrust( String name ) {
        // Deletes every entrust row with exactly this name.
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            String[] args = { name };
            this.database.delete( "offline_entrust", "name = ? ", args );
        }
    }

    /**
     * 插入当日成交
     * @param offlineDeal
     */
    public void insertOfflineDeal( OfflineDeal offlineDeal ) {
        // Appends a deal row. Deals are later looked up and removed by name, not by code.
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            // 保存到线下当日成交表里
            ContentValues values = new ContentValues();
            values.put( "buy_or_sell", offlineDeal.getBuyOrSell() );
            values.put( "name", offlineDeal.getName() );
            values.put( "price", offlineDeal.getPrice() );
            values.put( "amount", offlineDeal.getAmount() );
            values.put( "code", offlineDeal.getCode() );
            this.database.insert( "offline_drcj", null, values );
        }
    }

    /**
     * 获取线下当日成交列表
     * @param name
     */
    public ArrayList<OfflineDeal> getOfflineDeals( String name ) {
        // Returns the deals for one name, passing columns 1 to 5 (buy_or_sell through code) by
        // position, in reverse cursor order. The empty catch discards any exception and returns
        // the deals built before it.
        ArrayList<OfflineDeal> offlineDeals = new ArrayList<OfflineDeal>();
        try {
            this.database = this.getReadableDb();
            if ( this.database != null ) {
                String[] args = { name };
                this.cursor = this.database.query( "offline_drcj", null, "name = ?", args, null, null, null );
                if ( this.cursor != null ) {
                    for ( boolean hasNext = this.cursor.moveToFirst(); hasNext; hasNext = this.cursor.moveToNext() ) {
                        OfflineDeal offlineDeal;
                        offlineDeal = new OfflineDeal( this.cursor.getString( 1 ), this.cursor.getString( 2 ), this.cursor.getString( 3 ), this.cursor.getString( 4 ), this.cursor.getString( 5 ) );
                        offlineDeals.add( 0, offlineDeal );
                    }
                }
            }
        }
        catch ( Exception e ) {}
        finally {
            if ( this.cursor != null ) {
                this.cursor.close();
                this.cursor = null;
            }
        }
        return offlineDeals;
    }

    /**
     * 删除 线下成交 键值对
     * @param name
     */
    public void deleteOfflineDeals( String name ) {
        // Deletes every deal row with this name.
        this.database = this.getWritableDb();
        if ( this.database != null ) {
            String[] args = { name };
            this.database.delete( "offline_drcj", "name = ? ", args );
        }
    }

	/**
	 * Adds a row to self_stock (updateSelfStock only changes existing rows).
	 */
	public void insertSelfStock(SelfStock stock)
	{
		// Unlike updateSelfStock, this writes self_type and code, so the new row belongs to the
		// list given by getSelfType. No existing row is checked, so inserting a stock already in
		// the list gives a second row, which updateSelfStock and deleteSelfStock then treat
		// together.
		database = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("name", stock.getName());
		values.put("code", stock.getCode());
		values.put("type", stock.getType());
		values.put("decf_len", stock.getDecLen());
		values.put("close_price", stock.getClosePrice());
		values.put("latest_price", stock.getLatestPrice());
		values.put("loan", stock.isLoan());
		values.put("bulletin", stock.getBulletin());
		values.put("self_type", stock.getSelfType());
		values.put("trade_volumn", stock.getTradeVolumn());
		values.put("trade_numbers", stock.getTradeNumbers());
		values.put("ping_top", stock.getPingTop());
		database.insert("self_stock", null, values);
	}

	/** Deletes the self_stock rows of one list (self_type); with a code, only that stock's rows. */
	public void deleteSelfStock(int selfType, String code)
	{
		database = getWritableDb();
		// A null code clears the whole list of that self_type. Any other code removes only that
		// stock's rows in that list, including any duplicates.
		if(code == null)
		{
			database.delete("self_stock", "self_type = ?", new String[]{String.valueOf(selfType)});
		}
		else
		{
			database.delete("self_stock", "self_type = ? AND code = ?", new String[]{String.valueOf(selfType), code});
		}
	}
}
