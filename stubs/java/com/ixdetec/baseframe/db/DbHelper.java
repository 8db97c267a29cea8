/*
 * Stand-in for the emoji SDK base frame's database helper (not served): a plain SQLite helper over one file,
 * "bqmm.db". A class is a table (TableUtils names it), made on first use from its fields of plain types; the
 * field "id" is the row id. init sets the schema version and the listener that moves an older file to it.
 */
package com.ixdetec.baseframe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdetec.baseframe.db.table.TableUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbHelper {
    public interface UpgradeListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static int version = 1;
    private static UpgradeListener upgradeListener;
    private static DbHelper instance;

    private final SQLiteDatabase db;
    private final Set<String> tables = new HashSet<>();

    private DbHelper(Context context) {
        db = new SQLiteOpenHelper(context, "bqmm.db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (upgradeListener != null) {
                    upgradeListener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    public static void init(Context context, int dbVersion, UpgradeListener listener) {
        version = dbVersion;
        upgradeListener = listener;
    }

    public static synchronized DbHelper create(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    public <T> List<T> findAll(Class<T> type) {
        return query(type, null, null, null, null);
    }

    public <T> List<T> findAllOrderBy(Class<T> type, String orderBy) {
        return query(type, null, null, orderBy, null);
    }

    public <T> List<T> findAllByWhere(Class<T> type, String where) {
        return query(type, where, null, null, null);
    }

    public <T> List<T> findTop(Class<T> type, int count) {
        return query(type, null, null, "id", String.valueOf(count));
    }

    public synchronized void deleteTop(Class<?> type, int count) {
        String table = table(type);
        db.execSQL("DELETE FROM " + table + " WHERE id IN (SELECT id FROM " + table + " ORDER BY id LIMIT ?)",
                new Object[]{count});
    }

    public synchronized void delete(Object entity) {
        db.delete(table(entity.getClass()), "id=?", new String[]{String.valueOf(idOf(entity))});
    }

    public synchronized void deleteByWhere(Class<?> type, String where) {
        db.delete(table(type), where, null);
    }

    public synchronized long count(Class<?> type) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table(type), null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public synchronized void save(Object entity) {
        if (entity instanceof List) {
            for (Object o : (List<?>) entity) {
                save(o);
            }
            return;
        }
        long id = db.insert(table(entity.getClass()), null, values(entity));
        try {
            Field f = field(entity.getClass(), "id");
            if (f != null) {
                f.set(entity, (int) id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void update(Object entity) {
        db.update(table(entity.getClass()), values(entity), "id=?", new String[]{String.valueOf(idOf(entity))});
    }

    private synchronized <T> List<T> query(Class<T> type, String where, String[] args, String orderBy, String limit) {
        List<T> out = new ArrayList<>();
        try (Cursor c = db.query(table(type), null, where, args, null, null, orderBy, limit)) {
            List<Field> fields = columns(type);
            int[] index = new int[fields.size()];
            for (int k = 0; k < index.length; k++) {
                index[k] = c.getColumnIndex(fields.get(k).getName());
            }
            while (c.moveToNext()) {
                T row = type.getDeclaredConstructor().newInstance();
                for (int k = 0; k < index.length; k++) {
                    Field f = fields.get(k);
                    int i = index[k];
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(row, c.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(row, c.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(row, c.getLong(i));
                    } else if (t == float.class || t == Float.class) {
                        f.set(row, c.getFloat(i));
                    } else if (t == double.class || t == Double.class) {
                        f.set(row, c.getDouble(i));
                    } else {
                        f.set(row, c.getInt(i) != 0);
                    }
                }
                out.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The table of a class, made with a column per field when it is not there yet. */
    private synchronized String table(Class<?> type) {
        String name = TableUtils.getTableName(type);
        if (tables.add(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                if (!f.getName().equals("id")) {
                    Class<?> t = f.getType();
                    sql.append(", ").append(f.getName()).append(t == String.class ? " TEXT"
                            : t == float.class || t == Float.class || t == double.class || t == Double.class ? " REAL" : " INTEGER");
                }
            }
            db.execSQL(sql.append(")").toString());
        }
        return name;
    }

    private static ContentValues values(Object entity) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : columns(entity.getClass())) {
                Object value = f.get(entity);
                if (f.getName().equals("id")) {
                    continue;
                }
                if (value == null) {
                    v.putNull(f.getName());
                } else if (value instanceof Boolean) {
                    v.put(f.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    v.put(f.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    v.put(f.getName(), ((Number) value).longValue());
                } else {
                    v.put(f.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    private static int idOf(Object entity) {
        try {
            return ((Number) field(entity.getClass(), "id").get(entity)).intValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Field f : columns(type)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** The fields of plain types, the class's own and its supers', that are neither static nor transient. */
    private static List<Field> columns(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m)
                        && (t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class)) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }
}
