/*
 * Robolectric tests drive the news screens through the real MainActivity, with a TestBackend
 * serving the FEED JSON. FEED holds three items: one "Sport", one "News" and one with no category.
 * The tests check how items are grouped into ViewPager pages, which page gets a title bar, and
 * that a tap opens a detail pager at the tapped item. The helpers page and list reach into the
 * NewsFragment's pager and each page's RecyclerView, and texts flattens the visible text of a view
 * tree into one ordered list. Each test opens its backend in try-with-resources, so the server
 * closes even when an assertion fails.
 */
package app.fragments;

import static com.telvenia.radioxdevel.TestBackend.await;
import static com.telvenia.radioxdevel.TestBackend.menuScreen;
import static com.telvenia.radioxdevel.TestBackend.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The first item has no description and the second has no category. The first test expects the
     * uncategorised "Budget approved" to share the "News" page with "New bridge". Descriptions
     * never appear in the list rows, only in the detail pager.
     */
    private static final String FEED = "{\"items\": ["
            + "{\"category\": \"Sport\", \"title\": \"Derby tonight\", \"date\": \"4 May\"},"
            + "{\"title\": \"Budget approved\", \"date\": \"3 May\", \"description\": \"A large majority.\"},"
            + "{\"category\": \"News\", \"title\": \"New bridge\", \"date\": \"4 May\", \"description\": \"Open on Monday.\"}]}";

    /**
     * Walks the tree depth first, in pre-order, so the result follows the layout order and list
     * assertions also check order. A view that is not VISIBLE (INVISIBLE or GONE) cuts off its
     * whole subtree. An empty but visible TextView still adds "", which PlanningTest relies on.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(text(view));
        }
        // The instanceof test sits in the loop condition, so a plain View runs zero iterations and
        // needs no separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * FragmentStatePagerAdapter.instantiateItem hands back the fragment the adapter already holds
     * for that position. The test reads the page the pager built rather than a fresh one.
     */
    private static NewsListFragment page(Fragment news, int position) {
        ViewPager pager = news.getView().findViewById(R.id.news_category_pager);
        // The cast assumes the news pager's adapter is a FragmentStatePagerAdapter and that its
        // pages are NewsListFragment; otherwise this throws ClassCastException.
        return (NewsListFragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter())
                .instantiateItem(pager, position);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.news_list_recycler_view);
    }

    @Test
    public void theCardShowsEachCategoryOnItsPageAndATapOpensThePagerAtTheItem() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            backend.serve("/news.json", FEED);
            MainActivity activity = TestBackend.start(backend.config());
            activity.showPage(MainActivity.MENU_PAGE);
            activity.findViewById(R.id.menu_news_card_view).performClick();
            // The NewsFragment's root view is the ViewPager itself. A page count of 2 means the
            // feed has been fetched and split into its two categories.
            await(() -> menuScreen(activity) instanceof NewsFragment && menuScreen(activity).getView() != null
                    && ((ViewPager) menuScreen(activity).getView()).getAdapter().getCount() == 2);
            Fragment news = menuScreen(activity);
            // Rows bind after the pages attach, so the test waits for each list's own count: 2 on
            // the "News" page and 1 on "Sport".
            await(() -> list(page(news, 0)).getChildCount() == 2 && list(page(news, 1)).getChildCount() == 1);

            // "News" comes first (sorted), without a title bar; "Sport" has one; each page its own items.
            List<String> first = texts(page(news, 0).getView());
            assertEquals(List.of("Budget approved", "3 May", "New bridge", "4 May"), first);
            assertEquals(List.of("Sport", "Derby tonight", "4 May"), texts(page(news, 1).getView()));
            // A list of the default news type gets no item decoration. The third test, whose type
            // is "event", expects exactly one.
            assertEquals(0, list(page(news, 0)).getItemDecorationCount());

            // Adapter position 1 on the "News" page is "New bridge". The detail pager therefore
            // holds that page's two items and opens on index 1.
            list(page(news, 0)).findViewHolderForAdapterPosition(1).itemView.performClick();
            await(() -> menuScreen(activity) instanceof NewsViewPagerFragment);
            ViewPager pager = (ViewPager) menuScreen(activity).getView();
            // The detail pager holds only the tapped category's items (2), not all three feed
            // items.
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            View shown = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
            // The detail shows the category, title, date and description, which the list row left
            // out.
            assertEquals(List.of("News", "New bridge", "4 May", "Open on Monday."), texts(shown));
            // While the detail is shown, the toolbar title becomes the item's category and the
            // back button appears.
            assertEquals("News", text(activity.findViewById(R.id.main_textview_title)));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.back_imagebutton).getVisibility());

            activity.onBackPressed();
            // Going back must return the very same NewsFragment instance (==), not a new one. The
            // first page is then expected to show exactly the texts captured before the tap.
            await(() -> menuScreen(activity) == news && news.getView() != null && list(page(news, 0)).getChildCount() == 2);
            assertEquals(first, texts(page(news, 0).getView()));
        }
    }

    @Test
    public void aNewsScreenWhoseFeedCannotBeReachedShowsTheBackButtonUntilLeft() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            // The news URL points at a path the backend never serves, so the feed request fails.
            MainActivity activity = TestBackend.start(backend.config().put("news", new JSONObject().put("url", backend.url("/missing.json"))));
            activity.showPage(MainActivity.MENU_PAGE);
            activity.findViewById(R.id.menu_news_card_view).performClick();
            // One hit on the missing path shows that the request was made before the back button
            // is checked.
            await(() -> menuScreen(activity) instanceof NewsFragment && backend.hits("/missing.json") == 1);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.back_imagebutton).getVisibility());

            activity.findViewById(R.id.back_imagebutton).performClick();
            await(() -> menuScreen(activity) instanceof MenuFragment);
            // Once back on the menu, the back button is GONE rather than INVISIBLE.
            assertEquals(View.GONE, activity.findViewById(R.id.back_imagebutton).getVisibility());
        }
    }

    @Test
    public void aLoneEventSectionOpensByItselfAndItsListsGetDividers() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            backend.serve("/events.json", FEED);
            // The config comes from MenuFragmentTest.only with "news", and its news section is
            // then replaced by one of type "event".
            JSONObject config = MenuFragmentTest.only(backend.config(), "news");
            config.put("news", new JSONObject().put("url", backend.url("/events.json")).put("type", "event"));
            MainActivity activity = TestBackend.start(config);
            // No card is clicked here: showing the menu page alone must lead to the NewsFragment.
            activity.showPage(MainActivity.MENU_PAGE);
            await(() -> menuScreen(activity) instanceof NewsFragment && menuScreen(activity).getView() != null
                    && ((ViewPager) menuScreen(activity).getView()).getAdapter().getCount() == 2);
            Fragment news = menuScreen(activity);
            await(() -> list(page(news, 0)).getChildCount() == 2);
            // The "event" type gives the list one item decoration, the dividers, where the news
            // type gives none.
            assertEquals(1, list(page(news, 0)).getItemDecorationCount());
        }
    }
}
