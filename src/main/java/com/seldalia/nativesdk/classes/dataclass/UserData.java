package com.seldalia.nativesdk.classes.dataclass;

/**
 * A signed-in user: id, display name, avatar url and login type ("0" guest, "1" union/Google,
 * "2" Facebook).
 */
public class UserData {

    private final String mId;
    private final String mName;
    private final String mAvatar;
    private final String mType;

    public UserData(String id, String name, String avatar, String type) {
        mId = id;
        mName = name;
        mAvatar = avatar;
        mType = type;
    }

    /**
     * The user handed on when there is none: every field "".
     */
    public static UserData emptyUser() {
        return new UserData("", "", "", "");
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getType() {
        return mType;
    }
}
