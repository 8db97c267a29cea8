/* Stand-in for the rich-text view library's click listener (not served here): the callbacks a rich chat line reports when its parts are tapped. */
package rich.text.view.click;

import android.widget.TextView;

public interface OnTextClickListener {

    /** A link or tagged text was tapped; sort is the tapped text. */
    void onTextClick(TextView v, String sort);

    /** The list around the line was tapped. */
    void onListClick();

    /** The nickname was tapped; the view carries the nickname tag. */
    void onNicknameClick(TextView v);

    /** The user part was tapped; the view carries the uid tag. */
    void onUidClick(TextView v);
}
