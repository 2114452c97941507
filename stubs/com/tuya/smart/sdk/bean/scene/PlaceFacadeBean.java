// Stand-in for the cloud SDK's PlaceFacadeBean: a city for weather conditions.
package com.tuya.smart.sdk.bean.scene;

public class PlaceFacadeBean {
    private long cityId;
    private String city;
    private String area;
    private String province;

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
