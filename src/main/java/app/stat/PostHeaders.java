/*
 * Adds product, device, version, channel and time-zone headers to an OkHttp request builder and
 * returns that same builder for chaining. The client version comes from the caller or, if empty,
 * from the installed package.
 */
package app.stat;

import android.content.Context;

import app.channel.ChannelManager;

import app.device.LoggerHolder;
import app.device.MidProvider;

import logholder.LogHolder;

import logging.Logger2;

import app.nettest.StringUtil;
import app.nettest.TimeZoneHolder;

import okhttp3.Request;

 public class PostHeaders {

     /**
      * If the installed package's versionName cannot be read, the literal "unknown" is sent as the
      * client version.
      */
     public static Request.Builder addHeaders(Request.Builder reqb, String cver, Context context) {
         if (StringUtil.isEmpty(cver)) {
            try {
                cver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                LogHolder.printer.c(LoggerHolder.logger.tag, e);
                cver = "unknown";
            }
        }
         // versionName itself may be null, and the substring steps below need a non-null string.
         if (cver == null) {
             cver = "";
         }
         String pver = "";
         // pver drops the last dot-separated segment: "1.2.3" gives "1.2", while "5" or ".5" (dot
         // at index 0) give an empty pver.
         if (cver.length() > 0 && cver.lastIndexOf(".") > 0) {
             pver = cver.substring(0, cver.lastIndexOf("."));
         }
         // A throw here stops the remaining headers; those already added stay on the builder,
         // which is returned either way.
         try {
             reqb.addHeader("vv-prod", "sampleapp_android");
             reqb.addHeader("vv-mid", MidProvider.getMid(context));
             reqb.addHeader("vv-mname", MidProvider.getDeviceModel());
             reqb.addHeader("vv-pver", pver);
             reqb.addHeader("vv-cver", cver);
             reqb.addHeader("machine-os", MidProvider.getOsVersion());
             reqb.addHeader("vv-channel", ChannelManager.getInstance().getChannel());
             reqb.addHeader("vv-ochannel", ChannelManager.getInstance().getChannelId());
             reqb.addHeader("X-CLIENT", "sampleapp");
             reqb.addHeader("X-TIMEZONE", TimeZoneHolder.timeZoneId);
         } catch (Exception e) {
             Logger2 headerLogger = Logger2.getLogger(PostHeaders.class.getName());
             LogHolder.printer.c(headerLogger.tag, "FillPostAtOnce");
             LogHolder.printer.c(headerLogger.tag, e);
         }
         return reqb;
     }
 }
