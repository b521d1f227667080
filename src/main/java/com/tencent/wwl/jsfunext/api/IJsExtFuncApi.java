package com.tencent.wwl.jsfunext.api;

import android.content.Context;

import java.util.Map;

/**
 * js 扩展功能api,js 方法扩展当前接口，在os 方法间进行对接
 * 用于js core 层调用app 功能时使用
 */
public interface IJsExtFuncApi {

    /**
     * 方法名，事件名，eventname：包含关系，在js 中直接使用
     */
    String funcName();

    /**
     * os控制器方法，需要转到主线程去执行的操作
     * @param paramsData 从js 方法中传递过来的参数
     * @param uiFuncCallback 返回给调用方， 可用于关闭窗口等通知界面操作
     * @param completionCallback 返回给js 结果数据
     */
    default void runInController(Context context, Map<String,Object> paramsData, ExtUIFuncCallback uiFuncCallback, final ExtFuncCallback completionCallback){
    }

    /**
     *
     * @param context 可用于消息发送器再次返回数据
     * @param paramsData 命令参数
     * @param completionCallback 返回数据给调用方
     */
    default void run(Context context, Map<String,Object> paramsData, final ExtFuncCallback completionCallback)
    {
    }

    /**
     * Implementations that do not override this report 0; the caller decides what each value
     * means.
     */
    default int callbackType()
    {
        return 0;
    }


}
