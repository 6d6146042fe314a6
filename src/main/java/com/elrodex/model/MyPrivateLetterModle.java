package com.elrodex.model;

/*
 * 我的私信
 */
public class MyPrivateLetterModle {

}
