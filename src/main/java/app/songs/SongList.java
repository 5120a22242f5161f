/*
 * A fixed table, built once when the class loads, maps interval keys 1 to 12 and -1 to -12 to
 * lists of built-in songs; positive and negative keys hold separate lists. getSong picks one song
 * for a key using the index TrainingSettings saved for that key. A saved -1 builds a song from
 * three saved custom text fields through createSong, and any other value is a position in the
 * built-in list. Only the static block fills the table, but getSongs returns the stored lists
 * themselves, not copies.
 */
package app.songs;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.TrainingSettings;

/** Songs for each ascending and descending interval. */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class SongList {

   static public class Song implements Serializable {
      public Song(String title, String composer, String hint, String url) {
         this.title = title;
         this.composer = composer;
         this.hint = hint;
         this.url = url;
      }

      final String title; // song title
      final String composer; // composer or source
      final String hint; // indicate the specific motif, group of notes, etc.
      /**
       * Link for listening to the song. Some built-in entries use an empty string and songs from
       * createSong have null, so check for both before opening it.
       */
      final String url;
   }

   // Raw map from an autoboxed Integer key to a raw List of Song. It is written only by addSong
   // from the static block, and keys with no songs, such as 0 or 13, map to nothing.
   private final static Map songsByInterval = new HashMap();

   static {
      // Order within each key matters because getSong treats a saved index as a position in this
      // list. Key 1 holds White Christmas at 0, The Pink Panther at 1 and A Hard Day's Night at 2.
      // Inserting a song ahead of others changes which song an already saved index picks.
      addSong(1, new Song("White Christmas", "Irving Berlin", "in \"I'm - dreaming\"", "https://youtu.be/_yAcmCN-gFo?t=71"));
      addSong(1, new Song("The Pink Panther", "Movie Theme", "first interval", "https://youtu.be/HhHwnrlZRus"));
      addSong(1, new Song("A Hard Day's Night", "The Beatles", "in \"It's - been\"", "https://youtu.be/70QfHtKdh_0"));

      addSong(-1, new Song("F\u00fcr Elise", "Ludwig van Beethoven", "first interval", "https://youtu.be/_mVW8tgGY_w"));
      addSong(-1, new Song("Stella by Starlight", "Victor Young", "in \"The - song\"", "https://youtu.be/xDQ-Erg3KlQ"));

      addSong(2, new Song("Silent Night", "Franz Xaver Gruber", "first syllable", "https://youtu.be/UNpiQwgStNA?t=11"));
      addSong(2, new Song("Happy Birthday", "Patty and Mildred Hill", "in \"Happy - birtday\"", ""));

      addSong(-2, new Song("Yesterday", "The Beatles", "in \"Yes-terday\"", "https://youtu.be/NrgmdOz227I?t=4"));
      addSong(-2, new Song("Eight Days a Week", "The Beatles", "in \"Ooh - I need\"", "https://youtu.be/VadngOGKlP0"));
      addSong(-2, new Song("Satin Doll", "Duke Ellington", "first interval", "https://youtu.be/TrytKuC3Z_o"));

      addSong(3, new Song("Greensleeves", "Folk song", "in \"A-las\"", "https://youtu.be/twix9KfES9Y"));
      addSong(3, new Song("Georgia On My Mind", "Hoagy Carmichael", "in \"Geor-gia\"", "https://youtu.be/fRgWBN8yt_E"));
      addSong(3, new Song("Light my Fire", "The Doors", "in \"You-know\"", "https://youtu.be/deB_u-to-IE"));

      addSong(-3, new Song("Hey Jude", "The Beatles", "in \"Hey - Jude\"", "https://youtu.be/mQER0A0ej0M"));
      addSong(-3, new Song("Misty", "Erroll Garner", "in \"Look - at\"", "https://youtu.be/rPOlakkBlj8?t=14"));
      addSong(-3, new Song("Swing Low, Sweet Chariot", "spiritual", "in \"Swing - low\"", "https://youtu.be/Thz1zDAytzU"));

      addSong(4, new Song("When the Saints", "gospel hymn", "first interval", "https://youtu.be/wyLjbMBpGDA?t=21"));
      addSong(4, new Song("The Four Seasons - Spring", "Antonio Vivaldi", "first interval", "https://youtu.be/WJQgt-nKHOU"));
      addSong(4, new Song("Kumbaya my Lord", "spiritual", "first interval", "https://youtu.be/1w3Lm_gu-ZY"));

      addSong(-4, new Song("Summertime", "George Gershwin", "in \"Summ-er\"", "https://youtu.be/u2bigf337aU?t=8"));
      addSong(-4, new Song("Symphony No. 5 - Fate", "Ludwig van Beethoven", "first downwards interval", "https://youtu.be/6z4KK7RWjmk"));
      addSong(-4, new Song("Goodnight, Ladies", "folk song", "in \"Good - night\"", "https://youtu.be/wlLR_bFryAo"));

      addSong(5, new Song("Amazing Grace", "Christian hymn", "in \"A-ma\"", "https://youtu.be/Obp-9BEZe1c?t=6"));
      addSong(5, new Song("Here Comes the Bride", " Richard Wagner", "first upwards interval", "https://youtu.be/oBt6Myv75jk?t=29"));

      addSong(-5, new Song("Eine kleine Nachtmusik", "Wolfgang Amadeus Mozart", "first interval of highest voice", "https://youtu.be/Qb_jQBgzU-I?t=27"));

      addSong(6, new Song("The Simpsons", "Movie Theme", "", ""));

      addSong(-6, new Song("Blue 7", "Sonny Rollins", "first interval of solo", "https://youtu.be/59aXJ8GvMYE?t=43"));

      addSong(7, new Song("Scarborough Fair", "traditional ballad", "in \"Are you - going\"", "https://youtu.be/XEhAXQ5QQzs?t=9"));
      addSong(7, new Song("Twinkle twinkle little star", "popular lullaby", "in \"Twinkle - twinkle\"", ""));

      addSong(-7, new Song("It Don't Mean a Thing", "Duke Ellington", "in \"It-don't\"", ""));

      addSong(8, new Song("The Entertainer", "Scott Joplin", "first interval of fifth bar", "https://youtu.be/fPmruHc4S9Q?t=6"));
      addSong(8, new Song("Conquest of Paradise", "Vangelis", "", "https://youtu.be/WYeDsa4Tw0c?t=11"));

      addSong(-8, new Song("Love Story", "Chick Corea", "in words \"In-my\"", "https://youtu.be/rbynfCYDfuI?t=41"));

      addSong(9, new Song("My Bonnie Lies over the Ocean", "folk song", "in \"My-Bonnie\"", "https://youtu.be/YHxycdSF_uU?t=24"));

      addSong(-9, new Song("Nobody Knows the Trouble I've Seen", "spiritual song", "in \"No-body\"", "https://youtu.be/SVKKRzemX_w?t=49"));

      addSong(10, new Song("Somewhere", "Leonard Bernstein (West Side Story)", "in \"There's-a\"", "https://youtu.be/-BQMgCy-n6U?t=25"));

      addSong(-10, new Song("Watermelon Man", "Herbie Hancock", "first interval in sax solo", "https://youtu.be/ZbHJHPTikQA?t=15"));

      addSong(11, new Song("Take On Me", "A-ha", "in \"Take-on\"", "https://youtu.be/djV11Xbc914?t=53"));

      addSong(-11, new Song("I Love You", "Cole Porter", "In \"I love-you\"", "https://youtu.be/nXIXknT-iQ8?t=15"));

      addSong(12, new Song("Somewhere over the rainbow", "Harold Arlen", "In \"I Some-where\"", "https://youtu.be/PSZxmZmBfnU"));

      addSong(-12, new Song("Willow Weep For Me", "Ann Ronell", "In \"I Will-ow\"", "https://youtu.be/MLiPCpENAM8?t=17"));
   }

   // Appends to the list for the key, creating and storing that list on the key's first song; the
   // same song added twice appears twice.
   private static void addSong(int interval, Song song) {
      List songs;

      songs = (List) songsByInterval.get(interval);
      if (songs == null) {
         songs = new ArrayList();
         songsByInterval.put(interval, songs);
      }

      songs.add(song);
   }

   // Builds a song from the user's three saved custom values for this key: NAME becomes the title,
   // DESCR the composer field and NOTE the hint, with a null url.
   public static Song createSong(Context context, int intervalST) {
      return new Song(
            TrainingSettings.getIntervalSongCustom(context, intervalST, TrainingSettings.SongField.NAME),
            TrainingSettings.getIntervalSongCustom(context, intervalST, TrainingSettings.SongField.DESCR),
            TrainingSettings.getIntervalSongCustom(context, intervalST, TrainingSettings.SongField.NOTE),
            null);
   }

   // The saved index must be -1 or a valid position in the built-in list for this key, and the key
   // must be in the table. An index past the end throws IndexOutOfBoundsException, and a key with
   // no list throws NullPointerException.
   public static Song getSong(Context context, int intervalST) {
      int songIndex = TrainingSettings.getIntervalSongIndex(context, intervalST);
      // -1 means the user entered a custom song for this interval
      if (songIndex == -1) {
         return createSong(context, intervalST);
      }
      // Example: key -2 with saved index 1 returns Eight Days a Week.
      return (Song) (getSongs(context, intervalST)).get(songIndex);
   }

   // Ignores context and returns the stored list for the key, or null for a key with no list;
   // changes a caller makes to the returned list are seen by every later lookup.
   public static List getSongs(Context context, int intervalST) {
      return (List) songsByInterval.get(intervalST);
   }
}
