package com.telraria.magicbox.common.constants;

import com.telraria.magicbox.common.database.SqliteHandler;

/**
 * The products database, set by the library when it starts.
 */
public class DBConstants {

    public static SqliteHandler dbHelper;
}
