/*
 * Builds a JSON header of device and app parameters and keeps it for later reads. updateHeader
 * fills its provider list on the first call, lets each provider write into a copy of the current
 * header, swaps the copy in, and sets ready only when every non-optional provider has finished.
 * Getters return header data only once ready is set, and getVersionCode and getAppVersion call
 * updateHeader up to three times. Writes never change the live object: they build a new copy and
 * assign it to the volatile field.
 */
package com.ss.android.dypay.miniapplog.g;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.ss.android.dypay.miniapplog.k.DeviceIdStore;
import com.ss.android.dypay.miniapplog.k.JsonUtils;

/**
 * 一个类，用于管理设备的各种参数
 */
public class HeaderManager {
    public final ArrayList<ParamProvider> providers;
    public final AppConfig config;
    public final SharedPreferences prefs;
    public volatile JSONObject header;
    public volatile boolean ready;
    /**
     * Counts rounds in which every non-optional failure was a SecurityException. Once it is above
     * 10, such a provider is forced to done so it stops blocking readiness.
     */
    public int failureCount;
    public final Context context;
    public DeviceIdStore store;

    public final boolean isEnabled(ParamProvider paramProvider) {
        return paramProvider.enabled;
    }

    public JSONObject getHeader() {
        // Returns null until a round has finished all non-optional providers, even though a
        // partial header exists.
        if (ready) {
            return header;
        }
        return null;
    }

    public long getRegisterTime() {
        // Does not check ready and gives 0 when the key is absent.
        return header.optLong("register_time", 0);
    }


    //未注册为0，版本发生升级为2，正常为1.
    public int getUpdateState() {
        String deviceId = header.optString("device_id", "");
        String iid = header.optString("install_id", "");

        //1.判断给定的字符串对象是否为空。如果是返回false，否则返回true
        if (JsonUtils.isNonEmpty(deviceId) && JsonUtils.isNonEmpty(iid)) {
            // For example, a stored value of 100 and a header value of 101 give 2. Both ids must
            // be non-empty to get past 0.
            if (prefs.getInt("version_code", 0) == header.optInt("version_code", -1)) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }

    }

    /**
     * 获取用户唯一id
     */
    public String getUserUniqueId() {
        if (ready) {
            return header.optString("user_unique_id", "");
        }

        // Before ready, falls back to stored preferences, which give null when the key is missing.
        // The empty string is returned only when config is null.
        AppConfig config = this.config;
        if (config != null) {
            return config.userPrefs.getString("user_unique_id", null);
        }
        return "";
    }

    /**
     * 获取版本码
     */
    public int getVersionCode() {
        int v = -1;
        if (ready) {
            v = header.optInt("version_code", -1);
        }
        // Refreshes at most three times while the value is still -1. If ready never becomes true,
        // -1 is returned.
        for (int i = 0; i < 3; i++) {
            if (v == -1) {
                updateHeader();
                if (ready) {
                    v = header.optInt("version_code", -1);
                }
            } else {
                break;
            }
        }
        return v;
    }

    /**
     * 获取app版本
     */
    public String getAppVersion() {
        String v = null;
        if (ready) {
            v = header.optString("app_version", null);
        }

        // Same bounded retry as getVersionCode, with null as the "missing" value.
        for (int i = 0; i < 3; i++) {
            if (v == null) {
                updateHeader();
                if (ready) {
                    v = header.optString("app_version", null);
                }
            } else {
                break;
            }
        }
        return v;
    }

    /**
     * 1.在每一轮中更新header
     */
    public boolean updateHeader() {
        // The lock keeps two first callers from both filling the list. Iteration below runs
        // outside it.
        synchronized (this.providers) {
            //1.1.如果providers没有数据，则添加各参数
            if (this.providers.size() == 0) {
                this.providers.add(new BuildInfoProvider());
                this.providers.add(new PackageInfoProvider(this.context, this.config));
                this.providers.add(new DeviceIdProvider(this.context));
                this.providers.add(new TelephonyInfoProvider(this.context));
                this.providers.add(new NetworkInfoProvider(this.context, this.config));
                this.providers.add(new LocaleInfoProvider());
                this.providers.add(new SessionInfoProvider(this.context, this.config, this));
                this.providers.add(new AccountInfoProvider(this.context, this.config, this));
                this.providers.add(new ConfigInfoProvider(this.config));
            }
        }


        JSONObject header = this.header;
        JSONObject gen = new JSONObject();
        JSONObject old;
        //1.3.将header内容copy到gen中
        JsonUtils.copyInto(gen, header);

        boolean ready = true;
        int securityErrors = 0;
        int nonOptionalErrors = 0;
        //1.4.遍历providers中的元素，providers中的元素都是提供参数的类
        for (ParamProvider paramProvider : this.providers) {
            //1.4.1.未完成、总是执行或已启用时才填充
            if (!paramProvider.done || paramProvider.always || isEnabled(paramProvider)) {
                try {
                    //填充gen数据
                    paramProvider.done = paramProvider.fill(gen);
                } catch (JSONException ignored) {
                } catch (SecurityException securityException) {
                    if (!paramProvider.optional) {
                        ++securityErrors;
                        // For example, with failureCount at 11 and the provider not done, it is
                        // marked done and no longer holds ready back.
                        if (!paramProvider.done && this.failureCount > 10) {
                            paramProvider.done = true;
                        }
                    }
                }

                // Also counts providers whose fill returned false without throwing.
                if (!paramProvider.done && !paramProvider.optional) {
                    ++nonOptionalErrors;
                }
            }

            // Checked for every provider, including skipped ones, whose earlier done value still
            // stands.
            ready &= paramProvider.done || paramProvider.optional;
        }

        //1.5.到了这里，就说明填充gen数据完毕
        old = this.header;
        this.header = gen;
        // Each key of the replaced header is written again through updateField. That method swaps
        // in a new copy only for keys whose value differs.
        Iterator<String> keys = old.keys();

        //1.7.将旧header中的数据逐个写回新的header
        while (keys.hasNext()) {
            String key = keys.next();
            this.updateField(key, old.opt(key));
        }
        //1.6.所有非可选参数都已完成时才算准备好
        this.ready = ready;
        //1.8.判断安全错误是否大于0，并且安全错误与非可选错误相等
        if (securityErrors > 0 && securityErrors == nonOptionalErrors) {
            //1.9.失败计数加一
            ++this.failureCount;
            //1.10.如果注册状态不为0,则失败计数增加10.注册状态为0,应该是未注册
            if (this.getUpdateState() != 0) {
                // With both ids present, one such round adds 11 in total, so a single round pushes
                // failureCount past 10.
                this.failureCount += 10;
            }
        }
        //1.11.返回是否已准备好
        return this.ready;
    }

    /**
     * 将header中的key对应的值更新为value值
     *
     * @param key   键
     * @param value 值
     * @return 是否发生了变化
     */
    public final boolean updateField(String key, Object value) {
        Object old = this.header.opt(key);
        boolean changed;

        //1.判断给定的数据是否和原来的不一样
        if ((value == null || value.equals(old)) && (value != null || old == null)) {
            changed = false;
        } else {
            //1.2.不一样的话则加锁之后，进行数据的更新
            synchronized (this) {
                try {
                    JSONObject header = this.header;
                    JSONObject gen = new JSONObject();
                    //1.3.克隆原header数据
                    JsonUtils.copyInto(gen, header);
                    //1.4.插入键值对
                    gen.put(key, value);
                    this.header = gen;
                } catch (JSONException ignored) {
                }
                // Set to true even when put threw and the header was left unchanged.
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Instantiates a new Header manager.
     *
     * @param context the context 上下文
     * @param config  the manager
     */
    public HeaderManager(Context context, AppConfig config) {
        //1.1.初始化providers
        this.providers = new ArrayList<>(32);
        //1.2.故障计数初始化为零
        this.failureCount = 0;
        this.context = context;
        this.config = config;
        //1.3.获取存储偏好设置的对象
        this.prefs = config.getPrefs();
        //1.4.初始化header
        this.header = new JSONObject();
        this.store = DeviceParamsFactory.create(this.context, config);
    }

    /**
     * put value if value is not empty
     */
    public static void putStringIfNotEmpty(JSONObject json, String key, String value) throws JSONException {
        // TextUtils.isEmpty treats null and "" alike, so an existing entry is kept rather than
        // overwritten.
        if (!TextUtils.isEmpty(value)) {
            json.put(key, value);
        }

    }
}
