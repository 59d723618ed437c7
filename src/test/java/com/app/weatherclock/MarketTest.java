/*
 * Drives the store, registration, contact and about screens under Robolectric against a stub
 * server started for each test. The server writes each posted form as a line of <name>.jsonl under
 * a temporary folder. setUp clears the static handlers, sets stub.store to that folder before
 * starting the server, and creates the database. tearDown empties IabHelper's owned purchases,
 * drops the property and stops the server, so the next test starts bare. Results are read back
 * through the "weatherclock" preferences, DatabaseClass, dialogs, toasts and the kept files.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.weatherclock.util.IabHelper;
import com.app.weatherclock.util.Purchase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Store, register, contact, about. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * A fresh folder per test, so kept() sees only this test's posts and a missing contact.jsonl
     * means nothing was sent.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();
    StubServer server;
    final Context ctx = Steps.context();
    final PrefClass pref = new PrefClass();
    final DatabaseClass db = new DatabaseClass();

    @Before
    public void setUp() throws Exception {
        Steps.freshHandlers();
        // These handlers are static and outlive any one activity; clearing them keeps one test's
        // activity from carrying into the next.
        MarketActivity.mHandler = null;
        MarketActivity.marketHandler = null;
        // The server keeps the forms it is sent under stub.store.
        System.setProperty("stub.store", store.getRoot().getPath());
        server = Steps.server(null);
        // The database is created up front because tests write and check purchases before any
        // screen opens.
        db.createDatabase(ctx);
    }

    @After
    public void tearDown() {
        IabHelper.setOwnedPurchases();
        System.clearProperty("stub.store");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void storeListsTheItemsOffersRegistrationAndEndsPurchasesUnpaid() throws Exception {
        // fromDrawer(8) returns the intent that drawer row 8 starts, which opens the store.
        MarketActivity market = Steps.launch(MarketActivity.class, fromDrawer(8));
        Steps.waitFor(() -> market.click);
        ListView list = market.findViewById(R.id.market_list);
        // Five rows once main.click is true; row 0 costs 5000 and the loading layout is hidden by
        // then.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("حذف تبلیغات", Steps.text(Steps.row(list, 0), R.id.market_item_title));
        assertEquals("5000", Steps.text(Steps.row(list, 0), R.id.market_item_price));
        assertEquals(View.INVISIBLE, market.findViewById(R.id.loadin_layout).getVisibility());

        // No account yet: a tap offers registration.
        Steps.tapRow(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the offer's positive button, the next started intent is the registration screen.
        Steps.settle(100);
        assertEquals(RegisterActivity.class.getName(), Steps.nextStarted(market).getComponent().getClassName());

        // A sys item goes to billing, which ends unpaid: no access, nothing stored to send.
        pref.setEmail(ctx, "user@example.com");
        // With both an email and a phone saved, the same tap skips the offer and goes straight to
        // billing.
        pref.setPhone(ctx, "09123456789");
        Steps.tapRow(list, 0);
        Steps.settle(200);
        // Kept so a later check can tell that a new dialog, not this one, reports the second
        // purchase.
        Dialog unpaid = ShadowDialog.getLatestDialog();
        assertEquals("خطا: خرید با مشکل مواجه شد", message(unpaid));
        // showad stays 0 and checkPurchase is false: an unpaid purchase unlocks nothing and leaves
        // no row to send.
        assertEquals(0, access("showad"));
        assertFalse(db.checkPurchase(ctx));

        // An sms item first picks the city it is for, then goes to billing.
        Steps.tapRow(list, 3);
        // Row 3 is an sms item, so the store first starts the city picker.
        Intent toCity = Steps.nextStarted(market);
        assertEquals(NatCityActivity.class.getName(), toCity.getComponent().getClassName());
        NatCityActivity cities = Steps.launch(NatCityActivity.class, toCity);
        AutoCompleteTextView search = cities.findViewById(R.id.autocomplete);
        search.setText("تبریز");
        Steps.waitFor(() -> search.getAdapter().getCount() > 0);
        // The suggestion's tap, as the drop-down passes it on.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Steps.settle(200);
        assertTrue(cities.isFinishing());
        // The picked suggestion's coordinates reach market.cityid, latitude and longitude joined
        // by "and".
        assertEquals("38.08and46.2919", market.cityid);
        // A different dialog from the first unpaid one shows billing ran again for the sms item.
        assertNotSame(unpaid, ShadowDialog.getLatestDialog());
        assertEquals("خطا: خرید با مشکل مواجه شد", message(ShadowDialog.getLatestDialog()));
        assertFalse(db.checkPurchase(ctx));
    }

    @Test
    public void ownedItemGrantsItsAccessALeftoverPurchaseIsSentAndOnceExpiredIsTakenBack() throws Exception {
        // Bought 31 days ago, for 30 days; the purchase never reached the server.
        long time = System.currentTimeMillis() - 31 * 86400000L;
        // IabHelper owns the purchase, and the database row shares its order id and token. The
        // store sees a bought item whose send to the server never finished; time is in
        // milliseconds, 31 days back.
        IabHelper.setOwnedPurchases(new Purchase("sysad", "order-1", "token-1", time, ""));
        db.setPurchase(ctx, "user@example.com", "09123456789", "sysad", String.valueOf(time), "order-1", "token-1", "", "", "");
        pref.setEmail(ctx, "user@example.com");
        MarketActivity market = Steps.launch(MarketActivity.class, null);
        // Waits for the store to be ready and for the leftover row to be gone, which is how it
        // shows the purchase was sent.
        Steps.waitFor(() -> market.click && !db.checkPurchase(ctx));
        Steps.settle(200);
        assertEquals(1, access("showad"));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("آخرین خرید شما ناقص انجام شده بود"));
        // The kept purchase form carries the leftover's order id.
        assertTrue(kept("purchase").contains("\"orderid\":\"order-1\""));
        Steps.tapRow((ListView) market.findViewById(R.id.market_list), 0);
        // A tap on an owned item gets a toast instead of billing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("شما این کالا را قبلا خریداری نموده اید"));

        // Next visit the server reports it expired: it is consumed and the ads come back.
        MarketActivity again = Steps.launch(MarketActivity.class, null);
        // The consume and the list load are separate steps, so it waits for showad to drop back to
        // 0 before checking the list.
        Steps.waitFor(() -> access("showad") == 0);
        Steps.waitFor(() -> again.click);
        assertEquals(5, ((ListView) again.findViewById(R.id.market_list)).getAdapter().getCount());
    }

    @Test
    public void registerChecksMobileAndEmailThenPostsAndKeepsThem() throws Exception {
        RegisterActivity register = Steps.launch(RegisterActivity.class, null);
        EditText email = register.findViewById(R.id.email);
        EditText phone = register.findViewById(R.id.phone);
        email.setText("user@example.com");
        // Ten digits fails the mobile check, while the valid email gets no error.
        phone.setText("0912345678");
        press(register.findViewById(R.id.send_btn));
        assertEquals("لطفا شماره موبایل خود را بنویسید", String.valueOf(phone.getError()));
        assertNull(email.getError());

        phone.setText("09123456789");
        // A misspelled domain is rejected; pref stays empty because nothing is saved before a post
        // succeeds.
        email.setText("user@gmil.com");
        press(register.findViewById(R.id.send_btn));
        assertEquals("لطفا ایمیل خود را صحیح بنویسید", String.valueOf(email.getError()));
        assertEquals("", pref.getEmail(ctx));

        email.setText("user@example.com");
        press(register.findViewById(R.id.send_btn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog's positive button starts the post, and the screen finishes only once
        // it succeeds.
        Steps.waitFor(register::isFinishing);
        assertEquals("user@example.com", pref.getEmail(ctx));
        assertEquals("09123456789", pref.getPhone(ctx));
        // The result intent tells the caller registration succeeded with register=ok.
        assertEquals("ok", shadowOf(register).getResultIntent().getStringExtra("register"));
        String sent = kept("register");
        assertTrue(sent.contains("\"mail\":\"user@example.com\"") && sent.contains("\"phone\":\"09123456789\""));
    }

    @Test
    public void registerThatCantReachTheServerKeepsNothingAndStaysOpen() throws Exception {
        // Points register_url at localhost port 1, where nothing listens, so the post fails.
        Steps.push("register_url", "http://localhost:1/register");
        RegisterActivity register = Steps.launch(RegisterActivity.class, null);
        ((EditText) register.findViewById(R.id.email)).setText("user@example.com");
        ((EditText) register.findViewById(R.id.phone)).setText("09123456789");
        press(register.findViewById(R.id.send_btn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطا"));
        // The screen stays open and no email is saved after a failed post.
        assertFalse(register.isFinishing());
        assertEquals("", pref.getEmail(ctx));
    }

    @Test
    public void contactChecksEmailAndMessageThenPostsThem() throws Exception {
        ContactActivity contact = Steps.launch(ContactActivity.class, null);
        EditText email = contact.findViewById(R.id.email);
        EditText note = contact.findViewById(R.id.message);
        email.setText("user@example.com");
        press(contact.findViewById(R.id.send_btn));
        // With an email but no message, the message field is flagged first.
        assertEquals("لطفا پیام خود را بنویسید", String.valueOf(note.getError()));

        note.setText("پیش‌بینی فردا درست بود");
        email.setText("user.example.com");
        press(contact.findViewById(R.id.send_btn));
        assertEquals("لطفا ایمیل خود را صحیح بنویسید", String.valueOf(email.getError()));
        // No contact.jsonl exists, proving the invalid email stopped the post.
        assertFalse(new File(store.getRoot(), "contact.jsonl").exists());

        email.setText("user@example.com");
        press(contact.findViewById(R.id.send_btn));
        // The message field is emptied only on a successful send, so its length is the signal to
        // wait for.
        Steps.waitFor(() -> note.getText().length() == 0);
        assertEquals("پیام شما ارسال شد. به زودی با شما تماس خواهیم گرفت", ShadowToast.getTextOfLatestToast());
        String sent = kept("contact");
        assertTrue(sent.contains("\"mail\":\"user@example.com\"") && sent.contains("\"note\":\"پیش‌بینی فردا درست بود\""));
    }

    @Test
    public void contactThatCannotReachTheServerSaysSoAndKeepsTheText() {
        // Same unreachable port for the contact form.
        Steps.push("contact_url", "http://localhost:1/contact");
        ContactActivity contact = Steps.launch(ContactActivity.class, null);
        EditText note = contact.findViewById(R.id.message);
        ((EditText) contact.findViewById(R.id.email)).setText("user@example.com");
        note.setText("پیش‌بینی فردا درست بود");
        press(contact.findViewById(R.id.send_btn));
        Steps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("مشکلی پیش آمده است، دوباره سعی کنید", ShadowToast.getTextOfLatestToast());
        // On failure the typed message stays, ready to resend.
        assertEquals("پیش‌بینی فردا درست بود", note.getText().toString());
    }

    @Test
    public void aboutShowsTheDataSourcesAndTheOpenSourceNotes() throws Exception {
        AboutActivity about = Steps.launch(AboutActivity.class, fromDrawer(12));
        press(about.findViewById(R.id.add_btn));
        // The first about dialog must be dismissed before the second opens, so getLatestDialog
        // reads the right one.
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("The Norwegian Meteorological Institute"));
        ShadowDialog.getLatestDialog().dismiss();
        press(about.findViewById(R.id.opensource_btn));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("ThinDownloadManager"));
    }

    /** The screen the clock's drawer row opens (no city saved yet: the fixed rows only). */
    Intent fromDrawer(int position) throws Exception {
        // Marks help as seen so the clock opens without it.
        Steps.helpSeen();
        MainActivity main = Steps.launch(MainActivity.class, null);
        Steps.settle(1000);
        // Drains every intent the clock started on its own at launch, so the one returned after
        // the tap is the row's.
        while (Steps.nextStarted(main) != null) {
        }
        Steps.tapRow((ListView) main.findViewById(R.id.left_drawer), position);
        return Steps.nextStarted(main);
    }

    /** Clicks a button and lets its press animation end, after which the screens act. */
    static void press(View button) {
        button.performClick();
        // 400 ms of settling lets the press animation end; the screens act only after it.
        Steps.settle(400);
    }

    /** What a purchase unlocks, as PrefClass keeps it: 1 bought. */
    int access(String key) {
        // Reads straight from the "weatherclock" preferences with a default of 0, so an unset key
        // reads as not bought.
        return ctx.getSharedPreferences("weatherclock", Context.MODE_PRIVATE).getInt(key, 0);
    }

    static String message(Dialog d) {
        // android.R.id.message is the text view of an AlertDialog's message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** What the server kept of the forms posted to it under this name. */
    String kept(String name) throws Exception {
        // Reads the whole file as UTF-8 and throws if the server never wrote it.
        return new String(Files.readAllBytes(new File(store.getRoot(), name + ".jsonl").toPath()), StandardCharsets.UTF_8);
    }
}
