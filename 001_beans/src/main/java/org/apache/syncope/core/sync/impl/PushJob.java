package org.apache.syncope.core.sync.impl;

/**
 * The job that runs a push task; the task stores this class's name as its job class.
 */
public class PushJob {
}
