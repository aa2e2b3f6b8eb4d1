package bravarix;

public interface GitOid extends Labeled {
}
