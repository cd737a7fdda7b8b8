/*
 * Dagger members injector that fills the db field of BoxDiscover with a BriteDatabase taken from
 * the supplied provider. create wraps a provider in a new injector; injectMembers rejects a null
 * instance before assigning, while the static injectDb assigns straight away without that check.
 */
package com.belritix.designstudiolib.activities;

import com.squareup.sqlbrite2.BriteDatabase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BoxDiscover_MembersInjector implements MembersInjector<BoxDiscover> {

    private final Provider<BriteDatabase> dbProvider;

    public BoxDiscover_MembersInjector(Provider<BriteDatabase> dbProvider) {
        this.dbProvider = dbProvider;
    }


    public static MembersInjector<BoxDiscover> create(Provider<BriteDatabase> dbProvider) {
        return new BoxDiscover_MembersInjector(dbProvider);
    }


    @Override
    public void injectMembers(BoxDiscover instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.db = dbProvider.get();
    }

    public static void injectDb(BoxDiscover instance, Provider<BriteDatabase> dbProvider) {
        instance.db = dbProvider.get();
    }
}
