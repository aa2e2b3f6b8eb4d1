package bravarix;

/**
 * Why a file is shown as binary; its text names the reason.
 */
interface BinaryReason {
}
