/*
 * Opens one writable SQLite database, "mmcDb" at version 1, in the constructor, and maps TableRow
 * subclasses onto tables. Each TableRow lists its columns with sample values whose Java types set
 * the SQL types. tableOf wraps a row in a TableAccessor, whose constructor creates the table if
 * missing or adds absent columns. The accessor then runs queries and turns cursor rows into
 * objects through the row's getRowData. onCreate and onUpgrade do nothing, so tables come only
 * from TableAccessor. UserInfo is one such row type, stored in user_info.
 */
package oms.mmc.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 使用此类的一般方式： 
 * 1.创建元素实体类，必须继承TableRow类；
 * 2.重写父类方法getColumns()，告诉父类有哪些字段可以保存（即表字段）；
 * 3.重写父类方法getRowData(Cursor cursor)，以获取数据（即获取保存的元素）； 
 * 4.在Context类中创建有个SQLiteDataHelper对象，因为Helper辅助类只需要有一个；
 * 5.调用helper的tableOf(表行对象)获取TableAccessor对象；
 * 6.使用TableAccessor对象进行query/queryRows操作；
 * 
 */
public class SQLiteDataHelper extends SQLiteOpenHelper {
	/** android上下文对象 */
	private Context context;
	/** sqlite数据库 */
	private SQLiteDatabase database;

	public SQLiteDataHelper(Context context) {
		super(context, "mmcDb", null, 1);
		this.context = context;
		// The database is opened during construction, and this one object is shared by every
		// accessor and closed by close().
		this.database = getWritableDatabase();
	}

	/**
	 * 表行 
	 * 继承此类后请定义无参数构造函数，此函数用于创建表时获取啊各个字段的名称/默认值，存入getColums的返回中
	 */
	public static abstract class TableRow implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Pairs a column name with a sample value. Only the value's runtime type is used, by
		 * sqlTypeOf, never its content as a default.
		 */
		public static class Column<T> implements Serializable {
			private static final long serialVersionUID = 1L;
			/** 字段名称 */
			private String columnName;
			/** 字段类型 */
			private T value;

			public String getColumnName() {
				return columnName;
			}

			public void setColumnName(String columnName) {
				this.columnName = columnName;
			}

			public T getValue() {
				return value;
			}

			public void setValue(T value) {
				this.value = value;
			}

		}

		/** 表的名称 */
		private String tableName;

		/**
		 * 取得表的名称
		 * 
		 * @return 表的名称
		 */
		public String getTableName() {
			return tableName;
		}

		/**
		 * 设置表的名称
		 * 
		 * @param tableName 表的名称
		 */
		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		/**
		 * 必须要实现的方法，此方法会用于创建数据库
		 * 
		 * @return
		 */
		public abstract Column<?>[] getColumns();

		/**
		 * 重写此函数以便从游标获取数据库
		 * 
		 * @param cursor
		 * @return
		 */
		public <T extends TableRow> T getRowData(Cursor cursor) {
			// The base version returns null, so a subclass that does not override it makes
			// queryRows fill its list with nulls.
			return null;
		}
	}

	/**
	 * 取指定表的字段操作器
	 * 此方法构造时会检查数据库，如果此表不存在则通过此方法创建，或者添加不存在的列。
	 * 
	 * @param tableRow
	 *            调取getColums()获取各个字段名称和类型，以及表名称，然后建立表。 所以此类必须非常小心才能创建表，防止损坏数据库。
	 * @return 返回TableAccessor对象，用此对象来执行数据库操作
	 */
	@SuppressWarnings("unchecked")
	public <T extends TableRow> TableAccessor<T> tableOf(T tableRow) {
		// Each call builds a new accessor and repeats the table check.
		TableAccessor<T> tableAccessor = new TableAccessor<T>(tableRow);
		return tableAccessor;
	}

	/**
	 * 通过游标获取列的字符值
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	public static String getStringColumn(Cursor cursor, String columnName) {
		// A column absent from the cursor gives null here and 0 from the int and long variants
		// instead of throwing.
		int index = cursor.getColumnIndex(columnName);
		if (index != -1) {
			return cursor.getString(index);
		}else{ 
			return null;
		}
	}

	/**
	 * 通过游标获取列的整数值
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	public static int getIntColumn(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		if (index != -1) {
			return cursor.getInt(index);
		} else {
			return 0;
		}
	}

	/**
	 * 通过游标获取列的长整数值
	 * 
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	public static long getLongColumn(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		if (index != -1) {
			return cursor.getLong(index);
		}else{
			return 0L;
		}
	}

	/**
	 * 判断表是否存在
	 * @param tableName
	 * @return
	 */
	private static boolean tableExists(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts sqlite_master table entries with the trimmed name, bound as a parameter. Any
			// exception is reported as "does not exist".
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			
		}finally{
			if(cursor != null){
				cursor.close();				
			}
		}
		return result;
	}

	/**
	 * 表内容查找器
	 * 此内容查找器用于查询表当中内容
	 */
	public class TableAccessor<T extends TableRow> {
		/** 表行对象 */
		private T row;

		/** 构造函数，初始化并检测表是否符合要求，否则添加/创建此表 */
		public TableAccessor(T row) {
			this.row = row;
			TableRow.Column<?>[] columns = row.getColumns();
			// An existing table is probed with a full query, and only the column names and count
			// are read from it.
			if (!tableExists(database, row.getTableName())) {
				createTable(columns, database);
			} else {
                Cursor tableCursor = database.query(row.getTableName(), null, null, null, null, null, null);                 
                // The count includes _id, so a mismatch with columns.length + 1 triggers the
                // per-column check. For example, a table with _id plus 4 columns against 5
                // declared gives 5 ≠ 6, so the missing one is added with ALTER TABLE. Columns are
                // only added, never dropped or retyped, and equal counts skip the check.
                int cols = tableCursor.getColumnCount();
                //excluded _id
                if (cols != columns.length + 1) {
                    //先对比字段是不是有新增，如果是，则追加
                    for (int i = 0; i < columns.length; i++) {
                        int ndx = tableCursor.getColumnIndex(columns[i].getColumnName());    //搜索指定Cursor中的某个表列
                        if (ndx == -1) {
                        	//不在现有的列中添加
                            database.execSQL("alter table " + row.getTableName() + " add column " + 
                            				columns[i].getColumnName() + " " +        
                                    		sqlTypeOf((columns[i].getValue())) + ";");
                        }
                    }
                }             
                tableCursor.close();                
            }	
		}

		

		/**
		 * Maps Integer to integer, Long to long and String to text. Any other type, including
		 * null, gives an empty string, so the column is declared without a type.
		 */
		private String sqlTypeOf(Object value) {
	        String typeString = "";
	        if (value instanceof Integer) {    //instanceof 本质上是做类型比较
	            //将Java中的integer转化为SQL地integer
	        	typeString = "integer";
	        } else if (value instanceof Long) {
	            //将Java中的long转化为SQL地long
	        	typeString = "long";
	        } else if (value instanceof String) {
	            //将String转化为text
	        	typeString = "text";
	        }
	        return typeString;
	    }

		/**
		 * Puts _id first as an autoincrement primary key, then each column. For UserInfo this
		 * yields "CREATE TABLE user_info (_id integer primary key autoincrement,userName
		 * text,address text,birthdate long,dateType integer,gongde integer);".
		 */
		private void createTable(TableRow.Column<?>[] columns, SQLiteDatabase db) {			
			String cols = "";
			for (int i = 0; i < columns.length; i++) {
				cols += ("," + columns[i].getColumnName() + " " + sqlTypeOf(columns[i].getValue()));
			}
			String sql = "CREATE TABLE " + row.getTableName() + " ("
					+ BaseColumns._ID + " integer primary key autoincrement"
					+ cols + ");";
			db.execSQL(sql);
		}

		/**
		 * 查询数据表的行集。
		 * 
		 * @param sql
		 *            查询参数，可包含的键：columns、selection、selectionArgs、
		 *            groupBy、having、orderBy
		 * @return Cursor 返回一个游标给你的结果集。
		 */
		public Cursor query(Bundle sql) {	
			// A missing Bundle key gives null, which SQLiteDatabase.query treats as all columns,
			// no filter, no grouping and default order.
			return database.query(row.getTableName(), sql.getStringArray("columns"),
					sql.getString("selection"), sql.getStringArray("selectionArgs"),
					sql.getString("groupBy"), sql.getString("having"), sql.getString("orderBy"));
		}

		/**
		 * 查询数据表的行集。
		 * 
		 * @param sql
		 *            查询参数，可包含的键：columns、selection、selectionArgs、
		 *            groupBy、having、orderBy
		 * @return List&lt;T&gt; 
		 */
		public ArrayList<T> queryRows(Bundle sql) {
			Cursor cursor = query(sql);
			ArrayList<T> ts = new ArrayList<T>();
			// Each row is converted by the template row's getRowData. The template itself is never
			// added to the list.
			while (cursor.moveToNext()) {
				@SuppressWarnings("unchecked")
				T tempT = (T) row.getRowData(cursor);
				ts.add(tempT);
			}
			cursor.close();
			return ts;
		}
		
	}

	public static class UserInfo extends TableRow {
		public String userName;
		public String userAddress;
		public long userBirthdate;
		public int dateType;
		public int userGongDe;
		/**
		 * -1 marks an object not read from the table; getRowData fills it from _id.
		 */
		public int id = -1;
		public static final String userTableName = "user_info";
		public static final String userNameKey = "userName";
		public static final String addressKey = "address";
		public static final String birthdateKey = "birthdate";
		public static final String dateTypeKey = "dateType";
		public static final String userGongDeKey = "gongde";

		public UserInfo() {
			setTableName(userTableName);
		}

		@Override
		public Column<?>[] getColumns() {
			Column<String> userNameColumn = new Column<String>();
			userNameColumn.setColumnName(userNameKey);
			userNameColumn.setValue("");
			Column<String> addressColumn = new Column<String>();
			addressColumn.setColumnName(addressKey);
			addressColumn.setValue("");
			Column<Long> birthdateColumn = new Column<Long>();
			birthdateColumn.setColumnName(birthdateKey);
			birthdateColumn.setValue(0L);
			Column<Integer> dateTypeColumn = new Column<Integer>();
			dateTypeColumn.setColumnName(dateTypeKey);
			// dateType and userGongDe serve only as sample values. Being Integer, they make
			// integer columns whatever their value.
			dateTypeColumn.setValue(dateType);
			Column<Integer> userGongdeColumn = new Column<Integer>();
			userGongdeColumn.setColumnName(userGongDeKey);
			userGongdeColumn.setValue(userGongDe);
			return new Column<?>[]{userNameColumn, addressColumn, birthdateColumn, dateTypeColumn, userGongdeColumn};
		}

		@SuppressWarnings("unchecked")
		@Override
		public UserInfo getRowData(Cursor cursor) {
			UserInfo userInfo = new UserInfo();
			userInfo.userName =  getStringColumn(cursor, userNameKey);
			userInfo.userAddress = getStringColumn(cursor, addressKey);
			userInfo.userBirthdate = getLongColumn(cursor,birthdateKey);
			userInfo.dateType = getIntColumn(cursor, dateTypeKey);
			userInfo.userGongDe = getIntColumn(cursor, userGongDeKey);
            // _id is not among getColumns, but every table created here has it.
            userInfo.id = getIntColumn(cursor, "_id");
            
			return userInfo;
		}

	}

	/**
	 * Creates nothing; tables appear when a TableAccessor is first built for them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * The version stays 1 and upgrades do nothing; new columns are added by TableAccessor.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void close() {
		// Closes the database opened in the constructor, which every accessor shares.
		database.close();
	}
}
