package com.fentazo.auctions.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.job.JobRun;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.scrollimageswitcher.PicassoImageProvider;
import com.fentazo.auctions.ui.widget.scrollimageswitcher.ScrollImageSwitcher;
import com.fentazo.auctions.ui.widget.smartrecyclerview.PaginationController;
import com.fentazo.auctions.util.Utils;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The lot lists and the 360° switcher in a plain activity, fed by the stand-in REST server through
 * LotController; each list gets one placeholder per lot of its auction and a LotPageLoader, as a
 * host gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class LotListsTest {

    private JobRun run;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        run = new JobRun();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private ListView lotList(String auctionId, int lotCount, int pageSize) {
        LotItemsAdapter adapter = LotItemsAdapter.getInstance(activity);
        adapter.setPageSize(pageSize);
        adapter.addEntries(Collections.nCopies(lotCount, new AuctionLotSummaryEntry(true)));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnScrollListener(adapter);
        new LotPageLoader(AuctionsApiURLs.getAuctionLotsUrl(auctionId), adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The list comes to rest: its adapter looks for placeholders in view half a second later. */
    private static void scrollStops(ListView list) {
        ((AbsListView.OnScrollListener) list.getAdapter()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lotRowsShowTheTimedAuctionsLotsAndTheStarWatchesOnTheServer() throws Exception {
        run.signIn();
        ListView list = lotList("a2", 2, 20);
        StandardLotItemsAdapter adapter = (StandardLotItemsAdapter) list.getAdapter();
        scrollStops(list);
        run.await(LotQueryResponseEvent.class);

        View ring = row(list, 0);
        assertEquals("Sapphire Ring", text(ring, R.id.lblTitle));
        assertEquals("Estimate: $300 - $500", text(ring, R.id.lblEstimate));
        assertEquals("Current bid: $100", text(ring, R.id.lblBid));
        assertTrue(text(ring, R.id.lblTimeLeft), text(ring, R.id.lblTimeLeft).matches("2d 0h 5\\dm left"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.lblTimeLeft).getVisibility());
        ImageView star = (ImageView) ring.findViewById(R.id.imgWatchIndicator);
        assertSame(adapter.unwatchedDrawable, star.getDrawable());

        star.performClick();
        assertTrue(run.await(WatchItemSuccessEvent.class).watching);
        assertSame(adapter.watchedDrawable, ((ImageView) row(list, 0).findViewById(R.id.imgWatchIndicator)).getDrawable());
        run.app.getLotController().loadAuctionLots("a2", true);
        assertTrue(run.await(LotQueryResponseEvent.class).lots.iterator().next().isWatched());
    }

    @Test
    public void scrollingToPlaceholdersLoadsTheirPage() throws Exception {
        ListView list = lotList("a1", 3, 2);
        scrollStops(list);
        assertTrue(run.await(LotQueryResponseEvent.class).key.contains("page_token=0"));
        assertEquals("Portrait of a Lady", text(row(list, 1), R.id.lblTitle));
        assertTrue(((AuctionLotSummaryEntry) list.getAdapter().getItem(2)).isFake());

        list.setSelection(2);
        scrollStops(list);
        assertTrue(run.await(LotQueryResponseEvent.class).key.contains("page_token=2"));
        assertEquals("Still Life with Lemons", text(row(list, 2), R.id.lblTitle));
    }

    @Test
    public void timelineFillsItsPlaceholdersWithTheLotsAndTheirState() throws Exception {
        RecyclerView recycler = new RecyclerView(activity);
        activity.setContentView(recycler);
        PaginationController timeline = new PaginationController(activity, recycler);
        timeline.setPlaceholderCount(2);
        timeline.setPageListener(new LotPageLoader(AuctionsApiURLs.getAuctionLotsUrl("a3"), timeline.adapter));
        shadowOf(Looper.getMainLooper()).idle();

        timeline.layoutManager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        run.await(LotQueryResponseEvent.class);
        shadowOf(Looper.getMainLooper()).idle();
        TimelineRecyclerAdapter.ViewHolder desk = (TimelineRecyclerAdapter.ViewHolder) recycler.findViewHolderForAdapterPosition(0);
        TimelineRecyclerAdapter.ViewHolder chair = (TimelineRecyclerAdapter.ViewHolder) recycler.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, desk.fakeRow.getVisibility());
        assertEquals("1", desk.lotNumberView.getText().toString());
        assertEquals("Sold", desk.overlayView.getText().toString());
        assertEquals("Closed", chair.overlayView.getText().toString());
    }

    @Test
    public void documentListShowsTheLotsDocuments() throws Exception {
        run.app.getLotController().loadLotDetails("l2");
        DocumentListAdapter documents = new DocumentListAdapter(activity,
                run.await(LotDetailsResponseEvent.class).lotDetails.getDocuments(), false);
        View row = documents.getView(0, null, new ListView(activity));
        assertEquals("Provenance letter", text(row, R.id.lblTitle));
        assertEquals("Letter from the previous owner's estate.", text(row, R.id.lblDescription));
    }

    @Test
    public void switcherStepsThroughALotsFramesOnADrag() throws Exception {
        String[] frames = new String[4];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = run.server.getUrl() + "/media/l1-" + i + ".jpg";
        }
        PicassoImageProvider provider = PicassoImageProvider.getInstance();
        provider.init(activity);
        provider.setImageUrls(frames);
        ScrollImageSwitcher switcher = new ScrollImageSwitcher(activity);
        switcher.setFactory(() -> new ImageView(activity));
        switcher.setImageProvider(provider);
        activity.setContentView(switcher);

        // one drag, a frame's width (20dp) to the left at a time: frame 1, then frame 2
        float step = Utils.convertDpToPx(20);
        long down = SystemClock.uptimeMillis();
        switcher.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int frame = 1; frame <= 2; frame++) {
            switcher.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 200 - frame * step, 100, 0));
            assertTrue("frame " + frame, shows(switcher, 32 + frame));
        }
    }

    /** Whether the switcher holds the frame (32 + index pixels wide), within 10 s; Picasso hands frames over after a delay on the test's clock. */
    private static boolean shows(ScrollImageSwitcher switcher, int width) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            for (int i = 0; i < switcher.getChildCount(); i++) {
                Drawable image = ((ImageView) switcher.getChildAt(i)).getDrawable();
                if (image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == width) {
                    return true;
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return false;
    }
}
