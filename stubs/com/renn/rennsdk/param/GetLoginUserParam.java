/*
 * Stand-in for the Renren SDK (com.renn.rennsdk.param): the request for the signed-in user.
 */
package com.renn.rennsdk.param;

public class GetLoginUserParam {
}
