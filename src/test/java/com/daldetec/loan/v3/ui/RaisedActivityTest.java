package com.daldetec.loan.v3.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.polling.FakeInitActivity;
import com.daldetec.loan.polling.PollingCoreService;
import com.daldetec.loan.polling.PollingManager;
import com.daldetec.maf.utils.PreferencesUtils;
import com.daldetec.module.watchdog.ScheduleDaemonService;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.EsbGateway;
import stubs.StubServer;

/** The credit evaluation and the polling of its result, through the watchdog services. */
@RunWith(RobolectricTestRunner.class)
public class RaisedActivityTest {
    private Application app;
    private EsbGateway.Account account;
    /**
     * The polling request's path, counted at the stub server.
     */
    private static final String POLL = "/PPDMobileBorrow/AmountService/GetLoopInitAppAmountStatus";
    /**
     * Kept across runServices calls. Null means no daemon is running, which ends letTimePass.
     */
    private ServiceController<ScheduleDaemonService> daemon;

    @Before
    public void setUp() throws Exception {
        app = LoanTestSupport.start();
        LoanTestSupport.keys();
        account = EsbGateway.install().addAccount("1371234" + (System.nanoTime() % 10000 + 10000), "abc12345");
        LoanTestSupport.logIn(account);
    }

    /** Evaluates from a new screen (confirmed in the dialog) and waits for the gateway's answer. */
    private void evaluate(String answer) throws Exception {
        ShadowToast.reset();
        RaisedActivity raised = Robolectric.buildActivity(RaisedActivity.class).setup().get();
        // the status, the amount and the authorisations have arrived
        await(() -> raised.getListView().getAdapter().getCount() > 2);
        LoanTestSupport.awaitAnswers();
        raised.onSubmitBtnClick(null);
        // The confirm dialog is a fragment shown by a posted commit. Idling lets the lookup find
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) raised.getSupportFragmentManager()
                .findFragmentByTag(com.daldetec.loan.v3.fragment.dialog.ConfirmDialog.class.getName());
        // In some states no dialog appears, and the awaited toast comes straight from the click.
        if (confirm != null) {
            confirm.getDialog().findViewById(R.id.positive_btn).performClick();
        }
        // and the status the screen asks for after a submission has arrived: its answer would close the next
        // screen's loading
        await(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        LoanTestSupport.awaitAnswers();
    }

    private int polls() {
        // The gateway stub's count of polls answered for the current evaluation.
        return ((JSONObject) account.data.get("Evaluation")).optInt("Polls");
    }

    /** The system's part: starts and stops the services the code asked for, each polling round to its end. */
    private void runServices() throws Exception {
        // Any stop request since the last run is taken as the daemon's. Destroying it and clearing
        // the field ends the time loop.
        if (shadowOf(app).getNextStoppedService() != null) {
            daemon.destroy();
            daemon = null;
        }
        Intent intent;
        // Drains every start the code has queued, in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            if (service.equals(ScheduleDaemonService.class.getName())) {
                // The daemon is built once. Later starts reach the same instance through
                // onStartCommand, as on a device.
                daemon = daemon == null ? Robolectric.buildService(ScheduleDaemonService.class, intent).create() : daemon;
                daemon.withIntent(intent).startCommand(0, 0);
            } else {
                assertEquals(PollingCoreService.class.getName(), service);
                // Each polling round gets a new service instance and runs until it stops itself.
                PollingCoreService round = Robolectric.buildService(PollingCoreService.class, intent).create()
                        .startCommand(0, 0).get();
                await(() -> shadowOf(round).isStoppedBySelf());
                // Runs what the round posted before looking at the queue again.
                shadowOf(Looper.getMainLooper()).idle();
                // A round may queue more starts or stop the daemon, so the queue is handled again.
                runServices();
            }
        }
    }

    /** Lets the minutes pass five at a time, the services running, until none is left. */
    private void letTimePass(int minutes) throws Exception {
        runServices();
        // Integer division: 14 minutes make two 5-minute steps (10 minutes), 60 make 12, 120 make
        // 24. The loop stops early once the daemon is gone.
        for (int i = 0; i < minutes / 5 && daemon != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
            runServices();
        }
    }

    @Test
    public void evaluationIsPolledUntilTheNotificationThatOpensTheProgress() throws Exception {
        evaluate("评估已提交，结果出来后会通知您");
        // After 10 minutes no poll has run yet.
        letTimePass(14);
        assertEquals(0, polls());
        letTimePass(60);
        // The third poll brings the result, and the daemon is stopped.
        assertEquals(3, polls());
        assertNull(daemon);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The result notification is posted with id 288.
        Notification notification = shadowOf(manager).getNotification(288);
        assertEquals("额度评估完成，您的额度为2000元", shadowOf(notification).getContentText());
        // The amount is also kept in preferences under a key holding the user id.
        assertEquals(2000, PreferencesUtils.getInt(app, "polling_amount_" + account.userId, -1));
        assertEquals(2000, ((JSONObject) account.data.get("Amount")).getInt("CurrentAmount"));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FakeInitActivity.class.getName(), tap.getComponent().getClassName());
        FakeInitActivity fake = Robolectric.buildActivity(FakeInitActivity.class, tap).setup().get();
        // the progress over the main screen
        assertEquals(ProgressActivity.class.getName(),
                shadowOf(fake).getNextStartedActivity().getComponent().getClassName());
        // The progress is started first and the main screen second.
        assertEquals(MainActivity.class.getName(), shadowOf(fake).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pollingStopsAfterItsSevenRoundsAnsweredOrRefused() throws Exception {
        // More rounds than polling allows, so the round limit, not an answer, ends it.
        account.data.put("EvaluationRounds", 10);
        evaluate("评估已提交，结果出来后会通知您");
        letTimePass(120);
        assertEquals(7, polls());
        assertNull(daemon);
        // No result arrived, so no notification was posted.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(288));

        // a login the gateway no longer knows: each round is refused, and counts
        PreferencesUtils.putString(app, "token", "expired");
        int asked = StubServer.get().received(EsbGateway.HOST, POLL).size();
        PollingManager.getInstance().startTask(app);
        letTimePass(120);
        assertNull(daemon);
        // The seven refused requests are still sent and still count toward the limit. The
        // evaluation's count stays at 7.
        assertEquals(7, StubServer.get().received(EsbGateway.HOST, POLL).size() - asked);
        assertEquals(7, polls());
    }

    @Test
    public void anEvaluationRunsAloneAndTwoADayAtMost() throws Exception {
        evaluate("评估已提交，结果出来后会通知您");
        // A second evaluation while one is running is refused.
        evaluate("额度正在评估中，请耐心等待。");
        ((JSONObject) account.data.get("Evaluation")).put("Status", 2);
        evaluate("评估已提交，结果出来后会通知您");
        ((JSONObject) account.data.get("Evaluation")).put("Status", 2);
        // The third evaluation of the day is refused, and Status stays as it was.
        evaluate("抱歉哦！您今天的两次评估机会已用完，明天再来吧");
        assertEquals(2, ((JSONObject) account.data.get("Evaluation")).getInt("Status"));
    }
}
