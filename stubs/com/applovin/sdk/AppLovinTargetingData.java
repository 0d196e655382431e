// Stand-in for the AppLovin SDK's AppLovinTargetingData: only the members this project calls.
package com.applovin.sdk;

public class AppLovinTargetingData {
    private AppLovinGender gender;
    private Integer yearOfBirth;

    AppLovinTargetingData() {
    }

    public void setGender(AppLovinGender gender) {
        this.gender = gender;
    }

    public AppLovinGender getGender() {
        return gender;
    }

    public void setYearOfBirth(Integer yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    public Integer getYearOfBirth() {
        return yearOfBirth;
    }
}
