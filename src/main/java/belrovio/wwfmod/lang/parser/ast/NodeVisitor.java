/*
 * Declares one visit method per node kind, each returning the visitor's own result type T. Each of
 * the 28 node records calls exactly the method matching its own type from accept, so a visitor
 * never needs instanceof checks. Adding a node kind means adding a method here, which every
 * implementing visitor must then supply. ParamNode has no method because it does not implement
 * Node.
 */
package belrovio.wwfmod.lang.parser.ast;

/**
 * Visitor over the small, fixed node set.
 */
public interface NodeVisitor<T> {
    /**
     * Entry point for a whole parsed compilation unit, reached through ProgramNode's accept.
     */
    T visitProgram(ProgramNode node);
    T visitImport(ImportNode node);
    T visitClassDecl(ClassDeclNode node);
    T visitMethodDecl(MethodDeclNode node);
    T visitFieldDecl(FieldDeclNode node);
    T visitBlock(BlockNode node);
    T visitVarDecl(VarDeclNode node);
    T visitAssign(AssignNode node);
    T visitCompoundAssign(CompoundAssignNode node);
    T visitIf(IfNode node);
    T visitWhile(WhileNode node);
    T visitFor(ForNode node);
    T visitReturn(ReturnNode node);
    T visitBreak(BreakNode node);
    T visitContinue(ContinueNode node);
    T visitExprStmt(ExprStmtNode node);
    T visitBinaryOp(BinaryOpNode node);
    T visitUnaryOp(UnaryOpNode node);
    T visitLiteral(LiteralNode node);
    T visitIdentifier(IdentifierNode node);
    T visitFieldAccess(FieldAccessNode node);
    T visitMethodCall(MethodCallNode node);
    T visitNewInstance(NewInstanceNode node);
    T visitThis(ThisNode node);
    T visitListLiteral(ListLiteralNode node);
    T visitIndexAccess(IndexAccessNode node);
    T visitPostfixOp(PostfixOpNode node);
    T visitLambda(LambdaNode node);
}
