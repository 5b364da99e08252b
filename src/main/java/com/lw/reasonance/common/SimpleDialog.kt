/*
 * Builds app-styled alert dialogs from the common_simple_dialog layout. Builder collects the
 * content, title, messages, button texts, listeners and an accent color. createDialog then
 * inflates the layout into a new SimpleDialog, and it fills in and shows only the parts that were
 * set. Any part left unset keeps the layout's default visibility. Each button wraps its listener,
 * so a click reports BUTTON_POSITIVE or BUTTON_NEGATIVE with the dialog. The listener decides
 * whether the dialog closes.
 */
package com.lw.reasonance.common

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lw.reasonance.R
import com.lw.resonance.util.ResourceUtil

class SimpleDialog(context: Context?) : AlertDialog(context) {

    /**
     * Holds the inflated root layout. Builder looks up every child view through it.
     */
    private var view: View? = null

    fun getView(): View? {
        return view
    }

    /**
     * Only records the view. The padded overload called in init is the one that passes it on to
     * AlertDialog.
     */
    override fun setView(view: View) {
        this.view = view
    }

    /**
     * Must be called before anything reads view. Zero padding on all four sides lets the custom
     * layout fill the dialog frame.
     */
    fun init(inflater: LayoutInflater) {
        this.view = inflater.inflate(
            R.layout.common_simple_dialog, null
        )
        setView(
            this.view!!, 0, 0, 0, 0
        )
    }

    /**
     * Every setter returns the same Builder, so calls can be chained. Nothing is inflated until
     * createDialog.
     */
    class Builder constructor(context: Context?) {
        private val mContext: Context
        private var mContentResId = 0
        private var mContentView: View? = null
        private var mRightText: CharSequence? = null
        private var mRightListener: DialogInterface.OnClickListener? = null
        private var mLeftText: CharSequence? = null
        private var mLeftListener: DialogInterface.OnClickListener? = null
        private var mTitle: CharSequence? = null
        private var mMessage: CharSequence? = null
        private var mMessageJustify: CharSequence? = null
        /**
         * Zero means no color was chosen, so a fully transparent black value of 0 can never be
         * applied.
         */
        private var mColor = 0

        /**
         * The Builder fails fast when it gets a null context, instead of failing later inside
         * createDialog.
         */
        init {
            mContext = context ?: throw RuntimeException("context can not be null")
        }

        fun setView(resId: Int): Builder {
            mContentResId = resId
            return this
        }

        fun setView(view: View): Builder {
            mContentView = view
            return this
        }

        fun setRightButton(textId: Int, listener: DialogInterface.OnClickListener): Builder {
            return setRightButton(ResourceUtil.getString(textId), listener)
        }

        /**
         * A null listener becomes one that just dismisses, so a set button always has a listener.
         */
        fun setRightButton(text: CharSequence, listener: DialogInterface.OnClickListener?): Builder {
            mRightText = text
            mRightListener = listener ?: DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            }
            return this
        }

        fun setLeftButton(textId: Int, listener: DialogInterface.OnClickListener): Builder {
            return setLeftButton(ResourceUtil.getString(textId), listener)
        }

        fun setLeftButton(text: CharSequence, listener: DialogInterface.OnClickListener?): Builder {
            mLeftText = text
            mLeftListener = listener ?: DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            }
            return this
        }

        fun setTitle(resId: Int): Builder {
            return setTitle(ResourceUtil.getString(resId))
        }

        fun setTitle(title: CharSequence): Builder {
            this.mTitle = title
            return this
        }

        fun setMessage(resId: Int): Builder {
            return setMessage(ResourceUtil.getString(resId))
        }

        fun setMessage(message: CharSequence): Builder {
            mMessage = message
            return this
        }

        fun setMessageJustify(message: CharSequence): Builder {
            mMessageJustify = message
            return this
        }

        fun setColor(color: Int): Builder {
            mColor = color
            return this
        }

        /**
         * Each call creates and inflates a new dialog but does not show it.
         */
        fun createDialog(): SimpleDialog {
            val dialog = SimpleDialog(mContext)
            val inflater = LayoutInflater.from(mContext)
            dialog.init(inflater)

            val flContent = dialog.view!!.findViewById<FrameLayout>(R.id.fl_dialog_content)
            // An explicit view wins over a layout resource. If neither was set, the layout's
            // default content stays in place.
            if (mContentView != null) {
                flContent.removeAllViews()
                flContent.addView(mContentView)
            } else if (mContentResId != 0) {
                flContent.removeAllViews()
                // Inflating with flContent as the parent attaches the layout to it, and the call
                // returns flContent.
                mContentView = inflater.inflate(mContentResId, flContent)
            }

            val btnPositive =
                dialog.view!!.findViewById<TextView>(R.id.btn_positive)
            val btnNegative =
                dialog.view!!.findViewById<TextView>(R.id.btn_negative)
            val tvTitle = dialog.view!!.findViewById<TextView>(R.id.tv_title)
            val tvMessage =
                dialog.view!!.findViewById<TextView>(R.id.tv_message)
            val tvMessageJustify =
                dialog.view!!.findViewById<TextView>(R.id.tv_message_justify)
            // Buttons only become visible when text was given. Otherwise they keep the visibility
            // set in the layout.
            if (mRightText != null) {
                btnPositive.text = mRightText
                btnPositive.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (mRightListener == null) {
                                dialog.dismiss()
                            } else {
                                mRightListener!!.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                            }
                        }
                    }
                )
                btnPositive.visibility = View.VISIBLE
                // Tagging the button with its dialog lets code that holds only the view reach the
                // dialog.
                btnPositive.tag = dialog
            }
            if (mLeftText != null) {
                btnNegative.text = mLeftText
                btnNegative.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (mLeftListener == null) {
                                dialog.dismiss()
                            } else {
                                mLeftListener!!.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                            }
                        }
                    }
                )
                btnNegative.visibility = View.VISIBLE
                btnNegative.tag = dialog
            }

            if (mTitle != null) {
                tvTitle.text = mTitle
                tvTitle.visibility = View.VISIBLE
            }
            // The null checks on these views let the layout leave out either message view without
            // a crash.
            if (mMessage != null && tvMessage != null) {
                tvMessage.text = mMessage
                tvMessage.visibility = View.VISIBLE
            }
            if (mMessageJustify != null && tvMessageJustify != null) {
                tvMessageJustify.text = mMessageJustify
                tvMessageJustify.visibility = View.VISIBLE
            }
            // The accent replaces both button backgrounds and the title text color. For example,
            // setColor(Color.RED) colors all three, while setColor(0) leaves the layout's colors
            // untouched.
            if (mColor != 0) {
                btnPositive.setBackgroundColor(mColor)
                btnNegative.setBackgroundColor(mColor)
                tvTitle.setTextColor(mColor)
            }
            return dialog
        }
    }
}
