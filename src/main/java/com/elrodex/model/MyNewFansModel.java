package com.elrodex.model;

/**
 * 新粉丝: the same row as AttentionDataModel ("newfanslist" carries a subset of its keys).
 */
public class MyNewFansModel extends AttentionDataModel {
}
