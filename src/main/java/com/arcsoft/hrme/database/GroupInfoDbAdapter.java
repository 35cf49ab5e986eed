/*
 * Turns the current cursor row into an IXGroupInfo by handing the cursor to GroupInfoMock.format.
 */
package com.arcsoft.hrme.database;

import android.database.Cursor;

import com.arcsoft.hrme.entity.IXGroupInfo;
import com.arcsoft.hrme.mock.GroupInfoMock;

public class GroupInfoDbAdapter {
    public static IXGroupInfo formatGroupInfo(Cursor cursor) {
        return GroupInfoMock.format(cursor);
    }
}
