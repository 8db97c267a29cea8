/*
 * Wraps one named SharedPreferences file opened in private mode. Every call fetches the file from
 * the context again; writes create an editor, make the change and save it through EditorCompat.
 * get and put choose the typed accessor from the runtime type of the value passed in, and getAll2
 * returns the whole file. Instances hold only the context and the file name, so any number may
 * refer to the same file.
 */
package com.zenroro.club.sv.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 用SharedPreferences实现数据存取，传入fileName来区分不同的存储文件
 *
 */
public class PreferenceHelper {
    private Context context;
    private String fileName = "";

    private PreferenceHelper(Context context ,String fileName){
        this.context = context;
        this.fileName = fileName;
    }

    /**
     *
     * @param fileName 文件的名字
     */
    public static PreferenceHelper getInstance(Context context,String fileName){
        // Returns a new object on every call; nothing is cached.
        return new PreferenceHelper(context,fileName);
    }

    public void clear(){
        SharedPreferences shared = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.clear();
        EditorCompat.applyOrCommit(editor);
    }
    /**
     * 得到此文件下所有的数据
     */
    public Map<String,?> getAll2(){
        SharedPreferences shared = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
        return shared.getAll();
    }

    /**
     * 根据key获取保存的信息，没有值时返回value，类型不支持时返回null
     */
    public Object get(String key, Object value){
        SharedPreferences shared = context.getSharedPreferences(fileName,   Context.MODE_PRIVATE);
        if(value instanceof String)
            return shared.getString(key, (String)value);
        if(value instanceof Integer)
            return shared.getInt(key, (Integer)value);
        if(value instanceof Boolean)
            return shared.getBoolean(key, (Boolean)value);
        if(value instanceof Float)
            return shared.getFloat(key, (Float)value);
        if(value instanceof Long)
            return shared.getLong(key, (Long)value);
        return null;
    }

    /**
     * 将map中的所有键值对以字符串保存
     */
    public void putAll(Map<String, String> map){
        SharedPreferences shared = context.getSharedPreferences(fileName,   Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        for(Entry<String, String> entry : map.entrySet()){
            editor.putString(entry.getKey(), entry.getValue());
        }
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 此处传入key，以传入值的不同的类型得到不同的写法
     */
    public void put(String key, Object value){
        SharedPreferences shared = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);
        Editor editor = shared.edit();

        if(value instanceof String)
        {
            editor.putString(key, (String)value);
        }
        else if(value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        }
        else if(value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        }
        else if(value instanceof Float) {
            editor.putFloat(key, (Float)value);
        }
        else if(value instanceof Long) {
            editor.putLong(key, (Long)value);
        }
        else{
            editor.putString(key, value.toString());
        }

        EditorCompat.applyOrCommit(editor);

    }

    /**
     * 根据key 删除相应的数据
     */
    public void remove(String key){
        SharedPreferences shared = context.getSharedPreferences(fileName,   Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.remove(key);
        EditorCompat.applyOrCommit(editor);

    }

    /**
     * 判断是否应该使用commit，如果支持apply的话，将用apply替代commit
     *
     */
    private static class EditorCompat {
        private static final Method applyMethod = findApplyMethod();
        /**
         * 尝试得到apply方法，找不到时返回null
         */
        private static Method findApplyMethod() {
            try {
                Class cls = Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) { }
            return null;
        }
        /**
         * 提交修改
         */
        public static void applyOrCommit(Editor editor) {
            // apply updates memory and writes to disk in the background, while commit writes
            // synchronously. A reflection failure while invoking apply falls through to commit, so
            // the change is still saved.
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException unused) {
            } catch (IllegalAccessException unused) {
            } catch (InvocationTargetException unused) {
            }
            editor.commit();
        }
    }
}
