package com.umeng.update;

// Stand-in for the Umeng update SDK's UpdateResponse: the stand-in never finds an update, so none is made.

public class UpdateResponse {
}
