package cn.obvolor.datacenter;

/** A data centre answer whose body lacks what the request reads from it. */
public class InvalidateResponseException extends Exception {
}
