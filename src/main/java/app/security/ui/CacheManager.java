package app.security.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.greendao.CacheData;
import com.ixnetia.cs.ncd.greendao.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store, an SQLite database in App's context: CacheData by key and UserInfo by
 * phone number. Both survive restarts.
 */
public class CacheManager extends SQLiteOpenHelper {

    public static final String DB_NAME = "app_cache.db";
    public static final int DB_VERSION = 1;

    public static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager(App.getInstance());
        }
        return instance;
    }

    public CacheManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache_data (cache_key TEXT PRIMARY KEY, value TEXT, boo_value INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE user_info (phone_num TEXT PRIMARY KEY, id_card_num TEXT, id_card_name TEXT,"
                + " grade INTEGER NOT NULL DEFAULT 0, login_status INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The CacheData under key, or null when nothing is stored there.
     */
    public CacheData getData(String key) {
        Cursor cursor = getReadableDatabase().query("cache_data", new String[]{"cache_key", "value", "boo_value"},
                "cache_key = ?", new String[]{key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new CacheData(cursor.getString(0), cursor.getString(1), cursor.getInt(2) != 0);
        } finally {
            cursor.close();
        }
    }

    /**
     * The string under key; "" when nothing is stored there.
     */
    public String getString(String key) {
        CacheData data = getData(key);
        return data == null || data.value == null ? "" : data.value;
    }

    /**
     * The flag under key; false when nothing is stored there.
     */
    public boolean getBoolean(String key) {
        CacheData data = getData(key);
        return data != null && data.booValue;
    }

    /**
     * Stores data under its key, replacing what was there.
     */
    public void save(CacheData data) {
        ContentValues values = new ContentValues();
        values.put("cache_key", data.key);
        values.put("value", data.value);
        values.put("boo_value", data.booValue ? 1 : 0);
        getWritableDatabase().insertWithOnConflict("cache_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores user under its phone number, replacing what was there. A logged-in user becomes the
     * only one marked logged in. A user without a phone number is not stored.
     */
    public void saveUser(UserInfo user) {
        if (TextUtils.isEmpty(user.phoneNum)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (user.loginStatus) {
                ContentValues loggedOut = new ContentValues();
                loggedOut.put("login_status", 0);
                db.update("user_info", loggedOut, null, null);
            }
            ContentValues values = new ContentValues();
            values.put("phone_num", user.phoneNum);
            values.put("id_card_num", user.idCardNum);
            values.put("id_card_name", user.idCardName);
            values.put("grade", user.grade);
            values.put("login_status", user.loginStatus ? 1 : 0);
            db.insertWithOnConflict("user_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored user marked logged in, or null.
     */
    public UserInfo getLoginUser() {
        List<UserInfo> users = queryUsers("login_status = ?", new String[]{"1"});
        return users.isEmpty() ? null : users.get(0);
    }

    public List<UserInfo> getAllUsers() {
        return queryUsers(null, null);
    }

    /**
     * Deletes the stored user with user's phone number. If it is App's current user, nobody is
     * logged in afterwards.
     */
    public void removeUser(UserInfo user) {
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(user.phoneNum)) {
            getWritableDatabase().delete("user_info", "phone_num = ?", new String[]{user.phoneNum});
        }
        App app = App.getInstance();
        UserInfo current = app.getUserInfo();
        if (current == user || (current != null && TextUtils.equals(current.phoneNum, user.phoneNum))) {
            app.setUserInfo(null);
        }
    }

    public final List<UserInfo> queryUsers(String selection, String[] selectionArgs) {
        List<UserInfo> users = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("user_info",
                new String[]{"phone_num", "id_card_num", "id_card_name", "grade", "login_status"},
                selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                UserInfo user = new UserInfo();
                user.phoneNum = cursor.getString(0);
                user.idCardNum = cursor.getString(1);
                user.idCardName = cursor.getString(2);
                user.grade = cursor.getInt(3);
                user.loginStatus = cursor.getInt(4) != 0;
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }
}
