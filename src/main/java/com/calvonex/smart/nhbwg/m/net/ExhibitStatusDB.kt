/*
 * Keeps a local SQLite set of exhibit ids, stored as text in the ExhibitStatus table, with a
 * unique index allowing only one row per id. The query, insert and delete methods each open the
 * helper's database, do one operation and close it before returning, so callers need only
 * construct the helper with DB_NAME and DB_VERSION.
 */
package com.calvonex.smart.nhbwg.m.net

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 数据库SQLite类
 */
class ExhibitStatusDB(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(context,name,factory,version) {

    companion object {
        val DB_NAME = "ExhibitStatus_db" //数据库名字
        val TABLE_NAME = "ExhibitStatus"  //表名字
        val DB_VERSION = 1
        //创建ExhibitStatus表
        val CREATE_TABLE = "create table if not exists $TABLE_NAME (id integer primary key autoincrement,exhibitid text)"

        /**
         * The unique index makes exhibitid distinct, which gives replace in insertExhibitId its
         * delete-then-insert behaviour.
         */
        val CREATE_UNIQUE_INDEX = "CREATE UNIQUE INDEX unique_index_exhibitid ON $TABLE_NAME (exhibitid)"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE)
        db.execSQL(CREATE_UNIQUE_INDEX)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    fun queryAllExhibitId():MutableList<Int>{
        val exhibitIds:MutableList<Int> = arrayListOf()
        val db:SQLiteDatabase = readableDatabase;//获取数据库实例
        // A null projection returns the columns in table order, so index 1 is exhibitid; rows come
        // newest id first.
        val query:Cursor = db.query(TABLE_NAME,null,null,null,null,null,"id desc")
        while (query.moveToNext()){
            // toInt throws NumberFormatException when a stored id is not a decimal integer; "12"
            // becomes 12.
            exhibitIds.add(query.getString(1).toInt())
        }
        query.close()//关闭连接
        db.close()//关闭连接
        return exhibitIds
    }

    fun insertExhibitId(keyword:String){

        val db:SQLiteDatabase = writableDatabase//获取数据库实例
        val values = ContentValues()
        values.put("exhibitid",keyword)
        // On a duplicate exhibitid, replace deletes the old row and inserts a new one with a
        // higher id, so a re-added id comes first in queryAllExhibitId.
        db.replace(TABLE_NAME,null,values)
        db.close()
    }

    /**
     * Returns keyword itself when it is stored, and the empty string when it is not.
     */
    fun queryExhibitId(keyword: String):String{
        var exhibitId:String = ""
        val db:SQLiteDatabase = writableDatabase
        val query:Cursor = db.query(TABLE_NAME,null,"exhibitid=?",arrayOf(keyword),null,null,null)
        while (query.moveToNext()){//保留最后一条匹配记录的exhibitid
           exhibitId =  query.getString(1)
        }
        query.close()//关闭连接
        db.close()//关闭连接
        return exhibitId
    }

    fun deleteExhibitId(keyword: String){
        val db = writableDatabase
        db.delete(TABLE_NAME,"exhibitid=?", arrayOf(keyword))
        db.close()
    }

    fun deleteAllExhibitId(){
        val db = writableDatabase
        db.execSQL("delete from $TABLE_NAME")
        db.close()
    }
}
