package com.tuya.smart.common;

import android.util.SparseArray;

import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshGroup;

import java.util.List;

/**
 * A group of the current mesh, keyed by its group address (0x8001 and up).
 */
public class GroupBean {

    public String name;
    /**
     * This is the group's key in the group map. queryAllGroups parses it from the GId column.
     */
    public int meshAddress;
    /** Member lamp addresses. */
    public SparseArray<Integer> deviceIds;
    /** Remote-key groups (32769..32772) bound to this group. */
    public List<Integer> ctrlKeyBind;
    /** Index of the group icon. */
    public int icon;
    public DayNightConfig dayNight;
    /** Cloud group id. */
    public long netId;
    /** Cloud handle of the group. */
    public ITuyaBlueMeshGroup meshGroup;
    public String alarmText;
}
