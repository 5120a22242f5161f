/*
 * Shows one list row per interval size from 1 to 12. Each row holds the interval's capitalized
 * name plus the song currently chosen for the positive key and for the matching negative key. Rows
 * are rebuilt from SongList on every onResume, so a choice made on another screen shows up when
 * the user returns. A song tap reported by SongListAdapter logs an analytics event and opens
 * SongSelectionFragment for that interval on the back stack. A tap on the row itself only shows a
 * hint dialog.
 */
package app.songs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answer.Interval;
import app.analytics.Analytics;
import app.util.AppUtils;

public class SongsFragment extends Fragment {
   
   /**
    * Keys of the per-row map built in addRow: the interval's display name and its two songs.
    */
   private static final String DATA_KEY_INTERVAL_NAME = "DATA_KEY_INTERVAL_NAME";
   private static final String DATA_KEY_SONG1 = "DATA_KEY_SONG1";
   private static final String DATA_KEY_SONG2 = "DATA_KEY_SONG2";

   /**
    * Raw list of those row maps; loadRows replaces it with a new list each time, and setupList
    * hands it to the adapter.
    */
   List songRows;

   ListView listView;
   
   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      final View view = inflater.inflate(R.layout.songs_fragment, container, false);
      
      listView = (ListView)view.findViewById(R.id.listView);
      // A row tap passes the list position along, but showEditHint ignores its argument and always
      // shows the same dialog.
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         
         @Override
         public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
            onListItemClicked(SongsFragment.this, position);
         }
      });
      
      return view;
   }
   
   /**
    * Each row is a HashMap holding the name and both songs under the three DATA_KEY constants.
    */
   private void addRow(final String intervalName, final SongList.Song song1, final SongList.Song song2, final int interval) {
      final Map rowData = new HashMap();
      rowData.put(DATA_KEY_INTERVAL_NAME, intervalName);
      rowData.put(DATA_KEY_SONG1, song1);
      rowData.put(DATA_KEY_SONG2, song2);
      
      songRows.add(rowData);
   }

   private void openIntervalFragment(final int interval) {
      Analytics.getInstance(getContext())
            .logCustom("Songs", "SongsFragment clicked", "intervalST=" + interval);

      // The interval reaches SongSelectionFragment as the int argument PARAM_INTERVAL_ST.
      final Fragment songSelectionFragment = new SongSelectionFragment();
      final Bundle args = new Bundle();
      args.putInt("PARAM_INTERVAL_ST", interval);
      songSelectionFragment.setArguments(args);

      // Needs the fragment to be attached, since getActivity is dereferenced. replace swaps out
      // whatever is in R.id.main_fragment, and addToBackStack lets Back return here, where
      // onResume rebuilds the rows.
      final FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
      trans.replace(R.id.main_fragment, songSelectionFragment);
      trans.addToBackStack(null);
      trans.commit();
   }

   private void showEditHint(final int interval) {
      AppUtils.createDialog(getActivity(),
            null,
            "Click on the song title to edit it",
            "OK",
            null);
   }

   /**
    * Static bridge the anonymous row listener calls, passing the fragment explicitly.
    */
   static void onListItemClicked(final SongsFragment d, final int interval) {
      d.showEditHint(interval);
   }

   /**
    * For each size i, the first song comes from key i and the second from key -i; for example, i =
    * 3 uses keys 3 and -3. SongList.getSong throws if either key's saved index is out of range.
    */
   private void loadRows() {
      songRows = new ArrayList();
      for (int i=1; i<=12; i++) {
         final int interval = i;

         final SongList.Song songAscending = SongList.getSong(getActivity(), interval);
         final SongList.Song songDescending = SongList.getSong(getActivity(), (interval * -1));
         
         // Formats the interval through Interval with both extra arguments null, then capitalizes
         // each word for the row title.
         String intervalName = new Interval(interval).format(getActivity(), null, null);
         intervalName = AppUtils.capitalizeWords(intervalName);
         
         addRow(intervalName, songAscending, songDescending, interval);
      }
   }
   
   /**
    * A new adapter is built on each call, so the list always shows the rows just loaded.
    */
   private void setupList() {
      loadRows();

      final SongListAdapter adapter = new SongListAdapter(getActivity(), songRows, new SongListAdapter.SongClickListener() {
            @Override
            public void onSongClick(final int interval) {
               onAdapterSongSelected(SongsFragment.this, interval);
            }
         });
      listView.setAdapter(adapter);
   }

   /**
    * Static bridge the adapter callback uses to open the selection screen for the interval it
    * reports.
    */
   static void onAdapterSongSelected(final SongsFragment fragment, final int interval) {
      fragment.openIntervalFragment(interval);
   }

   @Override
   public void onResume() {
      super.onResume();

      Analytics.getInstance(getContext()).logScreen("SongsFragment");
      
      // Assumes the host is an AppCompatActivity with an action bar; clearing the subtitle removes
      // any subtitle left by the previous screen.
      getActivity().setTitle(getResources().getString(R.string.songs_fragment_title));
      ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
      
      setupList();
   }


   @Override
   public void onSaveInstanceState(final Bundle savedInstanceState) {
      // Nothing extra is saved; the rows come back from SongList on the next onResume.
      super.onSaveInstanceState(savedInstanceState);
   }
   
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setHasOptionsMenu(true);
   }
   
   @Override
   public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
      // Clears the menu it is handed, removing any items added to it before this fragment's turn.
      menu.clear();
   }
}
