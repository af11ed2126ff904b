package com.cydalin.core.db.dao;

import de.greenrobot.dao.Property;

/**
 * Column metadata for queries. The first argument is the column's position and must match
 * createTable and readEntity. The fields are listed by name, not by that position.
 */
public class EFamilyDevLogDao$Properties {
    public static final Property Action = new Property(3, String.class, "action", false, "ACTION");
    public static final Property Ctime = new Property(9, String.class, "ctime", false, "CTIME");
    public static final Property Data = new Property(12, String.class, "data", false, "DATA");
    public static final Property Device_id = new Property(1, String.class, "device_id", false, "DEVICE_ID");
    public static final Property Go = new Property(10, String.class, "go", false, "GO");
    /**
     * Only Id is marked as the primary key.
     */
    public static final Property Id = new Property(0, String.class, "id", true, "ID");
    public static final Property Level = new Property(5, Integer.class, "level", false, "LEVEL");
    public static final Property Msg = new Property(4, String.class, "msg", false, "MSG");
    public static final Property Name = new Property(2, String.class, "name", false, "NAME");
    public static final Property Params = new Property(11, String.class, "params", false, "PARAMS");
    public static final Property Product_id = new Property(8, Integer.class, "product_id", false, "PRODUCT_ID");
    public static final Property Type = new Property(13, Integer.class, "type", false, "TYPE");
    public static final Property User_id = new Property(6, Integer.class, "user_id", false, "USER_ID");
    public static final Property Username = new Property(7, String.class, "username", false, "USERNAME");
}
