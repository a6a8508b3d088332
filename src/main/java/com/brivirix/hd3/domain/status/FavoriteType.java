package com.brivirix.hd3.domain.status;

/**
 *  server-side favorite type
 */
public interface FavoriteType {
    /**
     *  favorite off
     */
    int FAVORITE_OFF = 0;

    /**
     *  favorite on about specific folder
     */
    int FAVORITE_ON = 1;

    /**
     *  favorite on about specific folder and sub folder
     */
    int FAVORITE_ON_INCLUDE_SUB_FOLDER = 2;
}
