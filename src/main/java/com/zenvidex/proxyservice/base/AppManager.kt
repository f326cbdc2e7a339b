/*
 * Keeps one shared stack of the activities that are still alive, so code can finish one activity,
 * all of them, or all but one, and can end the process. BaseActivity pushes each activity in
 * onCreate and removes it in onDestroy.
 */
package com.zenvidex.proxyservice.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack

class AppManager private constructor() {
    private val activityStack = Stack<Activity>()

    fun pushActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activity.finish()
        activityStack.remove(activity)
    }

    fun containsActivity(activity: Activity): Boolean {
        return activityStack.contains(activity)
    }

    /**
     * The top is the most recently pushed activity. lastElement throws NoSuchElementException when
     * the stack is empty.
     */
    fun getTopActivity(): Activity {
        return activityStack.lastElement()
    }

    fun finishOthersAndPush(activity: Activity) {
        for (s in activityStack) {
            if (s != activity) {
                s.finish()
            }
        }
        // The stack is cleared instead of removing entries one by one inside the loop, so the loop
        // never changes the stack while iterating it.
        activityStack.clear()
        pushActivity(activity)
    }

    fun exitApp(context: Context) {
        finishAllActivities()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.killBackgroundProcesses(context.packageName)
        System.exit(0)
    }

    fun finishAllActivities() {
        for (activity in activityStack) {
            activity.finish()
        }
        activityStack.clear()
    }

    companion object {
        val instance by lazy { AppManager() }
    }
}
