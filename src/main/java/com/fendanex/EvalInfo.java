/*
 * Holds an integer return code together with a list of JShell snippet events.
 */
package com.fendanex;

import java.util.List;

import jdk.jshell.SnippetEvent;

class EvalInfo {
    int rc;
    List<SnippetEvent> events;
}
