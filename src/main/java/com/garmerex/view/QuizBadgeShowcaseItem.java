/*
 * Deprecated list item with class name QuizBadgeShowcase. It carries a quizzes string array that
 * is exposed read-only through a Lombok getter.
 */
package com.garmerex.view;

import android.os.Parcel;

import com.garmerex.storm.ui.model.list.ListItem;

import lombok.Getter;

@Deprecated
public class QuizBadgeShowcaseItem extends ListItem
{
    @Getter
    private String[] quizzes;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public String getClassName() {
        return "QuizBadgeShowcase";
    }
}
