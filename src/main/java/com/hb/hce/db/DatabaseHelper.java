/*
 * Creates the seven tables of the HCE database through SQLCipher's open helper. Each CREATE
 * statement in TABLES runs once, in array order, when the database is first created, and nothing
 * here alters tables afterwards. HCE_CARD's column order matters beyond SQL, because CardRecord
 * numbers its columnN fields by position in it, counting _id as 0.
 */
package com.hb.hce.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 建立HCE数据库的各表。HCE_CARD的列顺序即 CardDao.fromCursor 读取的顺序；
 * 第7、14列没有代码写入，也没有名字，称 column7、column14。
 */
class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * HCE_CARD's column order is positional: inserting a column in the middle shifts every later
     * index, so column30 would no longer line up with atc. HCE_LUK's BLOB columns match
     * LukRecord's byte arrays and its TEXT columns match the Strings.
     */
    private static final String[] TABLES = {
            "CREATE TABLE HCE_CARD (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, token_pan TEXT, card_pan TEXT, " +
                    "valid_date TEXT, expiry_date TEXT, card_logo TEXT, card_type TEXT, column7 TEXT, " +
                    "luk_url TEXT, profile_version TEXT, dc_id TEXT, cl_supported INTEGER, " +
                    "rl_supported INTEGER, status TEXT, column14 TEXT, aid TEXT, ppse_fci TEXT, " +
                    "payment_fci TEXT, pan_5a TEXT, pan_seq_number_5f34 TEXT, " +
                    "cardholder_name_5f20 TEXT, app_expiry_date_5f24 TEXT, " +
                    "app_effective_date_5f25 TEXT, aip_82 TEXT, track2_equivalent_data_57 TEXT, " +
                    "app_label_50 TEXT, app_usage_control_9f07 TEXT, issuer_country_code_5f28 TEXT, " +
                    "card_product_info_9f63 TEXT, issuer_data_9f10 TEXT, atc TEXT, " +
                    "app_currency_code_9f51 TEXT, available_offspendingamount_9f5d TEXT, " +
                    "pdol_9f38 TEXT, cvm_quota_9f6b TEXT, card_add_process_9f68 TEXT, " +
                    "card_trans_quali_9f6c TEXT, seq_counter TEXT, tag_9f19 TEXT, tag_9f27 TEXT, " +
                    "cvm_8e TEXT, cvm_reset_timeout INTEGER, cardholder_validators TEXT)",
            "CREATE TABLE HCE_CONFIG (_id INTEGER PRIMARY KEY AUTOINCREMENT, config_name TEXT, config_value TEXT)",
            "CREATE TABLE HCE_LUK (_id INTEGER PRIMARY KEY AUTOINCREMENT, token_pan TEXT, luk_id TEXT, atc TEXT, " +
                    "effect_date TEXT, expiry_date TEXT, luk_info BLOB, rfu BLOB, cryptogram_version_no BLOB, " +
                    "derivation_key_index BLOB, session_key BLOB, luk_dispersion_param BLOB, mac BLOB, status TEXT, reason TEXT)",
            "CREATE TABLE HCE_PROCESS (_id INTEGER PRIMARY KEY AUTOINCREMENT, token_pan TEXT, proof_url TEXT, " +
                    "process_type TEXT, process_extra TEXT, process_date TEXT, process_count INTEGER)",
            "CREATE TABLE HCE_RISK_PARAM (_id INTEGER PRIMARY KEY AUTOINCREMENT, luk_upd_cycle_before_expiry INTEGER, " +
                    "luk_max_threshold INTEGER, luk_upd_threshold INTEGER, allow_termminated INTEGER)",
            "CREATE TABLE HCE_SECRET_KEY (_id INTEGER PRIMARY KEY AUTOINCREMENT, secret_name TEXT, secret_value BLOB)",
            "CREATE TABLE HCE_TRANS_VRIFY_LOG (_id INTEGER PRIMARY KEY AUTOINCREMENT, token_pan TEXT)"
    };

    /**
     * Passes a null cursor factory and schema version 1. Because onUpgrade does nothing, editing
     * TABLES affects only databases created after the edit, while existing files keep their old
     * tables.
     */
    DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs the statements in array order, and if one throws, the ones after it are not run.
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
