package com.zenroro.club.sv.bean.http.my;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /account/update_nickname and /account/update_birthday: only the result and its message.
 */
public class UpdateNameResponse extends HttpBaseResponse {
}
