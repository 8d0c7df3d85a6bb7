/*
 * Callbacks for tapping a row and for selecting a row, both given by position.
 */
package us.syvitro.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);

    void onItemSelected(int position);
}
