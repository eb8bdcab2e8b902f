/*
 * Draws the error page shown at /networkError and connects its actions to the router.
 * SplashErrorContent lays out the picture, the message, the contact button, the Retry link and a
 * footer of community links. It takes every action and colour from its caller. NetworkErrorScreen
 * supplies them: it opens the support URL, sends Retry to the home route, and builds the two
 * community links from string resources. Each tap leaves this file through UrlNormalizer.openUrl
 * or the route navigator.
 */
package app.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.executor.ResultFactory
import app.route.LocalRouteMapper
import app.route.LocalRouteNavigator
import app.route.RouteMapper
import app.url.UrlNormalizer
import com.welvitra.dynamicdisk.R

/**
 * The network-error content: picture, message, contact-support button, Retry, and the official
 * community links. [onNetworkError] is the contact-support action; [interval] colours the links'
 * names.
 */
@Composable
fun SplashErrorContent(
    tint: Color,
    onNetworkError: () -> Unit,
    onRetry: () -> Unit,
    textColor: Color,
    actions: List<StartupGuardJob>,
    interval: Color,
) {
    // The 24dp padding sits inside the full size, so every child, the footer too, stays at least
    // 24dp from the screen edges.
    Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // This spacer and the second weighted one below share the free height equally. The error
        // block therefore floats near the middle, and the footer is pushed to the bottom.
        Spacer(Modifier.weight(1f))
        // 2130968607 = R.drawable.network_error (kept by public.xml)
        Image(ResultFactory.painterResource(2130968607, currentComposer), "Network Error", Modifier.size(100.dp), contentScale = ContentScale.Fit)
        Spacer(Modifier.height(24.dp))
        Text(
            "Service exception. Please contact customer service\nor try again later.",
            color = Color.Gray, fontSize = 15.sp, textAlign = TextAlign.Center, lineHeight = 22.sp,
        )
        Spacer(Modifier.height(32.dp))
        // The button fills the padded width. Its label comes from SupportButtonContent and its
        // colour from tint, so the caller picks the accent.
        Button(
            onClick = onNetworkError,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = tint),
            content = SupportButtonContent.contactSupportButton,
        )
        Spacer(Modifier.height(16.dp))
        // clickable comes before padding, so the 8dp padding is inside the tap area and the small
        // label gets a larger target.
        Text("Retry", Modifier.clickable { onRetry() }.padding(8.dp), color = Color.Gray, fontSize = 16.sp)
        Spacer(Modifier.weight(1f))
        Column(Modifier.padding(bottom = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Official Community", Modifier.padding(bottom = 12.dp), color = textColor, fontSize = 12.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Links are drawn in list order, 12dp apart. An empty list leaves the heading
                // above an empty row.
                for (item in actions) SupportComponents.socialLinkItem(item, interval)
            }
        }
    }
}

/**
 * The /networkError screen: contact support opens the support chat, Retry replaces the stack with
 * the home route, and the community links come from the splash strings.
 */
@Composable
fun NetworkErrorScreen() {
    val navigator = LocalRouteNavigator.current
    val mapper = LocalRouteMapper.current
    val context = LocalContext.current
    // Keyed on context, so the list is built once per context instead of on every recomposition.
    // It is rebuilt with fresh strings only if the context changes.
    val links = remember(context) {
        listOf(
            StartupGuardJob(UrlNormalizer.WHATSAPP, context.getString(R.string.community_whatsapp_url)),
            StartupGuardJob(UrlNormalizer.TELEGRAM, context.getString(R.string.community_telegram_url)),
        )
    }
    Box(Modifier.fillMaxSize().background(Color.White)) {
        // Retry reloads nothing here. It replaces the route with the home URL encoded from the
        // base URL, so home is opened again rather than returned to.
        SplashErrorContent(
            tint = Color(0xFF2F6BFF),
            onNetworkError = { UrlNormalizer.openUrl(context, context.getString(R.string.support_url)) },
            onRetry = { navigator.replaceRoute(mapper.encodeHomeUrl(RouteMapper.baseUrl())) },
            textColor = Color.Gray,
            actions = links,
            interval = Color.DarkGray,
        )
    }
}
