package app.splash;

import D.B0_2;
import D.L_2;

import app.executor.ResultFactory;

import f1.a0_2;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import s.Q_2;
import s.S_2;
import s.V_2;

import z.B_2;
import z.M_2;

public final class SplashErrorContent implements Function2 {
    public final long tint;
    public final Function0 onNetworkError;
    public final Function0 onRetry;
    public final long textColor;
    public final List actions;
    public final long interval;

    public SplashErrorContent(final long tint, final Function0 onNetworkError, final Function0 onRetry, final long textColor, final List actions, final long interval) {
        this.tint = tint;
        this.onNetworkError = onNetworkError;
        this.onRetry = onRetry;
        this.textColor = textColor;
        this.actions = actions;
        this.interval = interval;
    }

    @Override
    public final Object invoke(final Object composerArg, final Object changed) {
        final L_2 composer = (L_2) composerArg;
        // When the low two change bits equal 2 (nothing changed) and the composer allows skipping,
        // the whole column is skipped.
        if ((((Number) changed).intValue() & 0x3) == 0x2 && composer.A()) {
            composer.R();
        } else {
            U.l_2 columnModifier = s.k_2.i(V_2.c, 24.0f);
            final s.g_2 arrangement = s.i_2.b;
            // Builds a column node: create it when inserting or reuse it, then set the measure
            // policy, locals, key hash and modifier in that order.
            final s.w_2 measurePolicy = s.u_2.a(arrangement, composer, 48);
            final int hashCode = Long.hashCode(composer.T_3);
            final B0_2 localMap = composer.l();
            columnModifier = a0_2.J(composer, columnModifier);
            u0.h_2.o.getClass();
            final u0.f_2 nodeFactory = u0.g_2.b;
            composer.b0();
            if (composer.S_3) {
                composer.k(nodeFactory);
            }
            else {
                composer.l0();
            }
            final u0.e setMeasurePolicy = u0.g_2.e_2;
            D.j_2.z(composer, measurePolicy, setMeasurePolicy);
            final u0.e setCompositionLocals = u0.g_2.d;
            D.j_2.z(composer, localMap, setCompositionLocals);
            final Integer value = hashCode;
            final u0.e setCompositeKeyHash = u0.g_2.f;
            D.j_2.z(composer, value, setCompositeKeyHash);
            final u0.d_2 applyKeyHash = u0.g_2.g;
            D.j_2.u(composer, applyKeyHash);
            final u0.e setModifier = u0.g_2.c;
            D.j_2.z(composer, columnModifier, setModifier);
            s.k_2.b(composer, s.x_2.a());
            o.i_2.b(ResultFactory.painterResource(2130968607, composer), "Network Error", V_2.c(0x64), null, s0.h_2.a, 0.0f, composer, 25016, 104);
            final U.i_2 modifierCompanion = U.i_2.a;
            s.k_2.b(composer, V_2.b(modifierCompanion, 24.0f));
            final long messageColor = b0.s_2.c;
            M_2.b("Service exception. Please contact customer service\nor try again later.", null, messageColor, h5.b_2.B(15), null, null, 0L, null, new O0.k_2(3), h5.b_2.B(22), 0, false, 0, 0, null, composer, 24966, 48, 259050);
            s.k_2.b(composer, V_2.b(modifierCompanion, 32));
            final U.l_2 buttonModifier = V_2.b(V_2.a, 48);
            final z.a buttonColors = z.b_2.a(this.tint, 0L, composer, 14);
            final u.d_2 buttonShape = u.e.a(8.0f);
            final O.f_2 enterSpec = SplashEnterSpec.enterSpec;
            B_2.a(this.onNetworkError, buttonModifier, false, buttonShape, buttonColors, null, null, enterSpec, composer, 805306416, 484);
            s.k_2.b(composer, V_2.b(modifierCompanion, 16));
            final long retryFontSize = h5.b_2.B(16);
            // Remember group for the retry click handler: a new handler is built only when onRetry
            // changes or nothing has been stored yet.
            composer.X(5004770);
            final Function0 onRetry = this.onRetry;
            final boolean retryChanged = composer.f(onRetry);
            Object remembered = composer.L();
            if (retryChanged || remembered == D.m_2.a) {
                remembered = new O4.m_2(onRetry, 1);
                composer.i0(remembered);
            }
            // Closes the remember group opened above; the open and close calls must stay paired.
            composer.p(false);
            M_2.b("Retry", s.k_2.i(o.i_2.e(modifierCompanion, (Function0) remembered), 8.0f), messageColor, retryFontSize, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 24966, 0, 262120);
            s.k_2.b(composer, s.x_2.a());
            final U.l_2 communityPadding = s.k_2.l(modifierCompanion, 20);
            final s.w_2 communityPolicy = s.u_2.a(arrangement, composer, 48);
            final int communityHash = Long.hashCode(composer.T_3);
            final B0_2 communityLocals = composer.l();
            final U.l_2 communityModifier = a0_2.J(composer, communityPadding);
            composer.b0();
            if (composer.S_3) {
                composer.k(nodeFactory);
            }
            else {
                composer.l0();
            }
            D.j_2.z(composer, communityPolicy, setMeasurePolicy);
            D.j_2.z(composer, communityLocals, setCompositionLocals);
            D.j_2.z(composer, communityHash, setCompositeKeyHash);
            D.j_2.u(composer, applyKeyHash);
            D.j_2.z(composer, communityModifier, setModifier);
            M_2.b("Official Community", s.k_2.l(modifierCompanion, 12.0f), this.textColor, h5.b_2.B(12), null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 25014, 0, 262120);
            // Row of social links with 12-unit spacing between items.
            final S_2 rowPolicy = Q_2.a(new s.e(12.0f, new j3.j_2(9)), composer);
            final int rowHash = Long.hashCode(composer.T_3);
            final B0_2 rowLocals = composer.l();
            final U.l_2 rowModifier = a0_2.J(composer, modifierCompanion);
            composer.b0();
            if (composer.S_3) {
                composer.k(nodeFactory);
            }
            else {
                composer.l0();
            }
            D.j_2.z(composer, rowPolicy, setMeasurePolicy);
            D.j_2.z(composer, rowLocals, setCompositionLocals);
            D.j_2.z(composer, rowHash, setCompositeKeyHash);
            D.j_2.u(composer, applyKeyHash);
            D.j_2.z(composer, rowModifier, setModifier);
            // Group around the loop, so that a different number of actions keeps the slot table
            // consistent.
            composer.X(-1473125364);
            final Iterator iterator = this.actions.iterator();
            while (iterator.hasNext()) {
                // An empty action list leaves the row empty.
                SupportComponents.socialLinkItem((StartupGuardJob) iterator.next(), this.interval, false, composer, 48, 4);
            }
            composer.p(false);
            // These three closes end the row, the community column and the outer column, matching
            // the three nodes opened above.
            composer.p(true);
            composer.p(true);
            composer.p(true);
        }
        return Unit.INSTANCE;
    }
}
