/*
 * Plain mutable holder for one item's title, second title, description and int image value.
 * Setters do no validation, and fields stay null or zero until set.
 */
package com.almefen.gps.model;

public class OnBoardingItem {
    private String description;
    private int image;
    private String title,titleTwo;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleTwo() {
        return titleTwo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleTwo(String titleTwo) {
        this.titleTwo = titleTwo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
