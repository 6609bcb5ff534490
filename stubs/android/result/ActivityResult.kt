// Stand-in for androidx.activity.result: the result and the two contracts FixTool uses.
package androidx.activity.result

import android.content.Intent

class ActivityResult(val resultCode: Int, val data: Intent?)
