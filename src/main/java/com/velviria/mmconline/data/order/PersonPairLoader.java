/*
 * A Loader that reads both the stored persons and the stored records on a background thread and
 * delivers them together.
 */
package com.velviria.mmconline.data.order;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velviria.mmconline.data.UserData;

/**
 * 载入人物列表和记录列表的Loader
 */
public class PersonPairLoader extends AsyncTaskLoader<Object[]> {

    private Context context;

    public PersonPairLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Object[] loadInBackground() {
        return loadPersonPair();
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a fresh read of both lists, and no cached result is delivered.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public Object[] loadPersonPair() {
        // Index 0 holds the person list and index 1 holds the record list. Callers must cast each
        // element back to its type.
        return new Object[] {UserData.getPersons(context), UserData.getRecords(context)};
    }
}
