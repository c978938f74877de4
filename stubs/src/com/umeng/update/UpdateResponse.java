package com.umeng.update;

/**
 * Plain stand-in for the Umeng update service's update details; never filled, as the
 * stand-in never offers an update.
 */
public class UpdateResponse {
}
