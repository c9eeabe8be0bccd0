package org.apache.syncope.core.sync.impl;

/**
 * Stand-in for the job that runs a push task: the synchronization engine that runs it lies outside this
 * library, and the task only stores this class's name as its job class.
 */
public class PushJob {
}
