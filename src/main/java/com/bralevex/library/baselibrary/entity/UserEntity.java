package com.bralevex.library.baselibrary.entity;

/**
 * The logged-in driver as the server describes him, plus the local new-message flags
 * (transient: not stored).
 */
public class UserEntity {
    /**
     * uid and token start empty, and their getters turn a null into empty, so callers need no null
     * check.
     */
    private String uid = "";
    private String token = "";
    private String name;
    private String mobile;
    private String cityCode;
    private String carNo;
    /** One of {@link DriverStatus#getState()}. */
    private int driverStatus;
    private String driverStatusShow;

    private transient boolean newMessageType;
    private transient int pushMessageCount;

    /** What the driver is doing; UNKNOWN_* while the local state can't be trusted. */
    public enum WorkStatus {
        ONLINE, OFFLINE, ON_SERVICE,
        /** Nothing told us yet (fresh start, failed query): ask the server. */
        UNKNOWN_PASSIVE,
        /** The app let go of it (home screen released). */
        UNKNOWN_INITIATIVE
    }

    /** The account's standing with the operator; only a NORMAL driver may work. */
    public enum DriverStatus {
        /**
         * Only NORMAL has a code. Any other server value matches no constant.
         */
        NORMAL(1);

        private final int state;

        DriverStatus(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /** A message came in by push, or the latest listed one is unread. */
    public boolean hasNew() {
        // Either source is enough: the flag, or at least one pushed message.
        return newMessageType || pushMessageCount > 0;
    }

    public String getUid() { return uid == null ? "" : uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getToken() { return token == null ? "" : token; }
    public void setToken(String token) { this.token = token; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public String getCarNo() { return carNo; }
    public void setCarNo(String carNo) { this.carNo = carNo; }
    public int getDriverStatus() { return driverStatus; }
    public void setDriverStatus(int driverStatus) { this.driverStatus = driverStatus; }
    public String getDriverStatusShow() { return driverStatusShow; }
    public void setDriverStatusShow(String driverStatusShow) { this.driverStatusShow = driverStatusShow; }
    public boolean getNewMessageType() { return newMessageType; }
    public void setNewMessageType(boolean newMessageType) { this.newMessageType = newMessageType; }
    public int getPushMessageCount() { return pushMessageCount; }
    public void setPushMessageCount(int pushMessageCount) { this.pushMessageCount = pushMessageCount; }
}
