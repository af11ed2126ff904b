/*
 * Weather reply body grouping a location, a weather detail and air-quality readings, each as its
 * own nested class. The nested classes are inner, not static, so creating one directly in code
 * needs an enclosing instance, as in weatherData.new WeatherDetail(). Each nested toString prints
 * only a subset of its fields.
 */
package com.cydalin.spotmau.family.bean;

import java.util.List;

public class WeatherData{
    public LocationInfo location;// 位置信息
    public WeatherDetail weather;// 天气信息
    public AirQuality aqi;//空气质量

    public class WeatherDetail{
        public String temp;
        public String temp1;
        public String temp2;
        public String cityid;// 城市id
        public String fx;
        public String weather;// 天气概况
        public String img;// 天气标签
        public String img1, img2;
        public String ptime;// 发布时间
        /**
         * Entries are untyped Objects, so callers must check each element's runtime type before
         * use.
         */
        public List<Object> index;

        /**
         * cityid, fx, img1 and img2 are omitted from this text.
         */
        @Override
        public String toString() {
            return "Weather{" +
                    "temp='" + temp + '\'' +
                    ", temp1='" + temp1 + '\'' +
                    ", temp2='" + temp2 + '\'' +
                    ", weather='" + weather + '\'' +
                    ", img='" + img + '\'' +
                    ", ptime='" + ptime + '\'' +
                    ", index=" + index +
                    '}';
        }
    }

    public class LocationInfo {
        public String province;// 省份
        public String city;// 城市名
        public String district;// 区名
        public String street;
        public String street_number;
        public String formatted_address;
        public String business;
        public double lng;
        public double lat;

        /**
         * Only province, city and district are printed. Street, address, business and the lng/lat
         * coordinates are left out.
         */
        @Override
        public String toString() {
            return "Location{" +
                    "province='" + province + '\'' +
                    ", city='" + city + '\'' +
                    ", district='" + district + '\'' +
                    '}';
        }
    }

    public class AirQuality {
        public int aqi;// 空气质量指数
        public String area;
        public String time_point;
        public String quality;// 空气质量状况
        public String primary_pollutant;

        /**
         * The *_24h fields are 24-hour averages, and the fields below are current readings. CO is
         * a float in both groups while the others are ints.
         */
        public int pm25_24h;// PM2.5的24小时均值
        public float co_24h;// CO的24小时均值
        public int no2_24h;// NO2的24小时均值
        public int pm10_24h;// pm10的24小时均值
        public int so2_24h;// so2的24小时均值
        public int o3_24h;// O3的24小时均值
        public int o3_8h_24h;

        public int pm25;// PM2.5
        public float co;// CO
        public int no2;// NO2
        public int pm10;// PM10
        public int so2;// SO2
        public int o3;// O3
        public int o3_8h;

        /**
         * Only the aqi index is printed; pollutant values are omitted.
         */
        @Override
        public String toString() {
            return "Aqi{" +
                    "aqi=" + aqi +
                    '}';
        }
    }
}
