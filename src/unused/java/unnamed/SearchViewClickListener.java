/*
 * Click listener whose mode, fixed at construction, selects which SearchView call runs: e for mode
 * 0, and k for any mode other than 0 and 1.
 */
package unnamed;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewClickListener implements View.OnClickListener {
  public final byte mode;
  public final SearchView searchView;

  public SearchViewClickListener(SearchView searchView, byte mode) {
    this.mode = mode;
    this.searchView = searchView;
  }

  @Override
  public final void onClick(View view) {
    SearchView searchView = this.searchView;
    switch (mode) {
      case 0:
        searchView.e();
        break;
      case 1:
        // Mode 1 empties both F and E before calling i.
        searchView.F.setText("");
        searchView.E.setText("");
        searchView.i();
        break;
      default:
        searchView.k();
        break;
    }
  }
}
